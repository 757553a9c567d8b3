package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.support.internal.common.SupportVersion;

/**
 * Settings of the support screen, filled by MRGSSupportModule from the external SDK params under
 * getSdkName(): projectId, customUserId, branch, version (auto, v1, v2) and theme (light, dark,
 * system).
 */
public class MRGSMyComSupport {

    public enum WidgetTheme {
        LIGHT("light"),
        DARK("dark"),
        SYSTEM("system");

        public final String themeName;

        WidgetTheme(String themeName) {
            this.themeName = themeName;
        }
    }

    private String projectId;
    private String customUserId;
    private String supportBranch;
    /**
     * These defaults hold until the params name a known version or theme.
     */
    private SupportVersion supportVersion = SupportVersion.AUTO;
    private WidgetTheme widgetTheme = WidgetTheme.SYSTEM;

    /**
     * Package-private, so only package code such as the support module makes these settings.
     */
    MRGSMyComSupport() {
    }

    /**
     * Null until the support module has been initialized.
     */
    public static MRGSMyComSupport getMyComSupport() {
        return MRGSSupportModule.getMyComSupport();
    }

    String getSdkName() {
        return "MyGamesSupport";
    }

    /**
     * Unknown keys are logged; an unknown version or theme name leaves the current one unchanged.
     */
    void setParam(String key, String value) {
        // A repeated key overwrites the earlier value. For the three text settings, a null value
        // is stored as it is.
        if ("projectId".equals(key)) {
            projectId = value;
        } else if ("customUserId".equals(key)) {
            customUserId = value;
        } else if ("branch".equals(key)) {
            supportBranch = value;
        } else if ("version".equals(key) && value != null) {
            // Matched against the enum names ignoring case, so "auto" selects AUTO.
            for (SupportVersion version : SupportVersion.values())
                if (version.name().equalsIgnoreCase(value))
                    supportVersion = version;
        } else if ("theme".equals(key)) {
            // Theme names match exactly and are lowercase, so "Dark" or a null value leaves the
            // theme unchanged.
            for (WidgetTheme theme : WidgetTheme.values())
                if (theme.themeName.equals(value))
                    widgetTheme = theme;
        } else {
            // The key is logged through vp, the log for private data.
            MRGSLog.vp("MRGSMyComSupport unknown param " + key);
        }
    }

    public String getProjectId() {
        return projectId;
    }

    public String getCustomUserId() {
        return customUserId;
    }

    public String getSupportBranch() {
        return supportBranch;
    }

    public SupportVersion getSupportVersion() {
        return supportVersion;
    }

    public WidgetTheme getWidgetTheme() {
        return widgetTheme;
    }
}

/*
 * Reads app metadata from the service's stored application context through one shared instance.
 * The first two methods return an empty string when that context is missing, while the display
 * name uses the caller's context.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's package name, version and display name.
 */
public class MRGSApplication {

    private static final MRGSApplication instance = new MRGSApplication();

    public static MRGSApplication instance() {
        return instance;
    }

    public String getApplicationBundleName() {
        Context context = MRGService.getAppContext();
        return context == null ? "" : context.getPackageName();
    }

    public String getApplicationVersion() {
        Context context = MRGService.getAppContext();
        try {
            // Both a package the manager cannot find and a missing context give an empty version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return "";
        }
    }

    public String getApplicationBundleDisplayName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}

package ru.pelraro.mrgservice.support.internal.utils;

import android.content.Context;
import android.content.res.Configuration;

import ru.pelraro.mrgservice.MRGSMyComSupport;

public class ThemeUtils {

    /**
     * The theme the OS shows now: DARK in night mode, LIGHT otherwise or without a context.
     */
    public static MRGSMyComSupport.WidgetTheme getCurrentOsTheme(Context context) {
        if (context == null) {
            return MRGSMyComSupport.WidgetTheme.LIGHT;
        }
        // Keeps only the night bits of uiMode, so UI_MODE_NIGHT_UNDEFINED also gives LIGHT.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES ?
                MRGSMyComSupport.WidgetTheme.DARK : MRGSMyComSupport.WidgetTheme.LIGHT;
    }
}

package ru.pelraro.mrgservice.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package; 0 when there is none.
 */
public class MRGSResources {

    public static int getLayoutByName(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getViewIdByName(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableIdByName(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when the name is absent. 0 is never a valid resource id, so check the result
        // before using it.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

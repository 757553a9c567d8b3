/*
 * Answers whether the app holds a permission, and counts a permission the running platform doesn't
 * define as granted. A small table maps some permissions to the API level that introduced them,
 * and permissionExists consults it before any real check. The app's targetSdkVersion is read once
 * and cached in a static field. It then decides between the runtime check and the older
 * calling-or-self check.
 */
package ru.pelraro.mrgservice.support.internal.utils;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;

import ru.pelraro.mrgservice.MRGSLog;

public class PermissionUtils {
    /**
     * Permissions missing from this table are assumed to exist on every API level.
     */
    private static final SimpleArrayMap<String, Integer> MinSdkPermission = new SimpleArrayMap<>(5);
    private static int targetSdkVersion;

    static {
        MinSdkPermission.put(permission.READ_EXTERNAL_STORAGE, Build.VERSION_CODES.JELLY_BEAN);
        MinSdkPermission.put(permission.READ_CALL_LOG, Build.VERSION_CODES.JELLY_BEAN);
        MinSdkPermission.put(permission.WRITE_CALL_LOG, Build.VERSION_CODES.JELLY_BEAN);
        MinSdkPermission.put(permission.USE_SIP, Build.VERSION_CODES.GINGERBREAD);
        MinSdkPermission.put(permission.BODY_SENSORS, Build.VERSION_CODES.KITKAT_WATCH);
    }

    /**
     * Returns false for a null context or permission, and for any Throwable raised during the
     * check. For example, BODY_SENSORS on API 19 is below its KITKAT_WATCH entry, so the method
     * returns true without checking.
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        if (!permissionExists(permission)) {
            return true;
        }
        try {
            // 0 marks the cache as not yet filled; the first call with a context fills it.
            if (targetSdkVersion == 0) {
                targetSdkVersion = context.getApplicationContext().getApplicationInfo().targetSdkVersion;
            }
            // Above LOLLIPOP_MR1 means a target of 23 or higher, where runtime permissions apply,
            // so ContextCompat is used. Lower targets use checkCallingOrSelfPermission.
            if (targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Throwable e) {
            MRGSLog.error("Exception: checkSelfPermission() called with: context = [" + context +
                    "], permission = [" + permission + "]", e);
            return false;
        }
    }

    private static boolean permissionExists(String name) {
        Integer level = MinSdkPermission.get(name);
        // Compares with <=, so for example READ_CALL_LOG, listed at JELLY_BEAN (16), counts as
        // existing on API 16 and later.
        return level == null || level <= Build.VERSION.SDK_INT;
    }
}

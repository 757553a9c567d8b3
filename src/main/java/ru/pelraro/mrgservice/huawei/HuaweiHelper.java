/*
 * Maps a product type string to an integer code: "cons" to 0, "noncons" to 1 and "subs" to 2. Any
 * other string is logged and gives -1.
 */
package ru.pelraro.mrgservice.huawei;

import ru.pelraro.mrgservice.MRGSLog;

public class HuaweiHelper {
    private static final String TAG = HuaweiHelper.class.getSimpleName();

    public static int productTypeFrom(String type) {
        switch (type) {
            case "cons":
                return 0;
            case "noncons":
                return 1;
            case "subs":
                return 2;
        }

        MRGSLog.vp(TAG + " unknown product type: " + type);
        return -1;
    }

}

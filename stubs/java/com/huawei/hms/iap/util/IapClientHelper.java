/* Stand-in for the HMS in-app purchases library: reads the return code a payment page answered with. */
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.Iap;

public class IapClientHelper {
    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? Iap.CANCELED : data.getIntExtra(Iap.EXTRA_RETURN_CODE, Iap.CANCELED);
    }
}

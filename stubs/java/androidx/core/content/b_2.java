/*
 * Stand-in for the obfuscated androidx ContextCompat helper the support screen's PermissionUtils
 * calls; hands on to the real androidx.core.content.ContextCompat.
 */
package androidx.core.content;

import android.content.Context;

public class b_2 {

    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}

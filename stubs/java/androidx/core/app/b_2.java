/*
 * Stand-in for the obfuscated androidx helper the code reaches as androidx.core.app.b_2
 * (ActivityCompat's role): hands on to the real ActivityCompat.
 */
package androidx.core.app;

import android.app.Activity;

public final class b_2 {
    private b_2() {
    }

    /** Whether the system says a rationale should be shown before asking for the permission. */
    public static boolean a(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /** Asks the system for the permissions; the result comes back to the activity under requestCode. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}

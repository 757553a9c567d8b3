/*
 * Stand-in for the social network SDK's app invite dialog, under the name the code calls: only
 * whether it can show.
 */
package com.facebook.share.widget;

import com.facebook.FacebookSdk;

public final class AppInviteDialog {
    private AppInviteDialog() {
    }

    /** Whether invites can be shown (once the SDK is initialised). */
    public static boolean canShow() {
        return FacebookSdk.isInitialized();
    }
}

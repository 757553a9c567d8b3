/*
 * Stand-in for the social network SDK's callback manager, under the names the code calls. The
 * stand-in's sign-in and dialogs answer their callbacks without another activity, so no activity
 * result is theirs.
 */
package com.facebook;

import android.content.Intent;

/**
 * Always false, unlike the SDK, which claims results of its own screens.
 */
public interface CallbackManager {
    /** True if the result belonged to one of the SDK's screens. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}

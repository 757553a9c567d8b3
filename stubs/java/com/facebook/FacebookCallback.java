/*
 * Stand-in for the social network SDK's result callback (sign-in, dialogs), under the name the
 * code calls.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

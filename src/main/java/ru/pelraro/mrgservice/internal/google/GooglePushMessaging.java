/*
 * Google implementation of PushMessaging: initialize sets up the default FirebaseApp from the
 * given context, and getToken logs and returns the current Firebase instance ID token.
 */
package ru.pelraro.mrgservice.internal.google;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.PushMessaging;

public class GooglePushMessaging implements PushMessaging {

    private static final String TAG = GooglePushMessaging.class.getSimpleName();

    @Override
    public String getToken() {
        // This token can be null if Firebase has not generated one yet.
        String token = FirebaseInstanceId.getInstance().getToken();
        MRGSLog.vp(TAG + " getToken(), " + token);
        return token;
    }

    @Override
    public void initialize(Context context) {
        MRGSLog.function();
        FirebaseApp.initializeApp(context);
    }
}

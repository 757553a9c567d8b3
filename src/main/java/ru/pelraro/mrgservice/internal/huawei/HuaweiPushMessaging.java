/*
 * Huawei implementation of PushMessaging: initialize stores the context and turns on automatic HMS
 * push initialisation. getToken asks HmsInstanceId for a token using that stored context.
 */
package ru.pelraro.mrgservice.internal.huawei;

import android.content.Context;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.PushMessaging;

public class HuaweiPushMessaging implements PushMessaging {

    private static final String TAG = HuaweiPushMessaging.class.getSimpleName();

    /**
     * Set only in initialize, so it stays null if getToken is called first.
     */
    private Context context;

    @Override
    public String getToken() {
        String token = HmsInstanceId.getInstance(context).getToken();
        MRGSLog.vp(TAG + " getToken(), " + token);
        return token;
    }

    @Override
    public void initialize(Context context) {
        MRGSLog.function();
        this.context = context;
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
    }
}

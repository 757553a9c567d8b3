/*
 * Sends a support sign-in request through the shared transfer manager and delivers the parsed Auth
 * (code and expiry) to a callback on the UI thread. The action value goes in the GET map and is
 * also the key under which this object registers as a transfer delegate. Project, user and any
 * non-empty setter values go in the POST map. enqueue registers, then queues the request.
 * Whichever upload callback fires reports once and then calls dispose, which unregisters the
 * delegate and drops the callback.
 */
package ru.pelraro.mrgservice.support.internal.api.requests;

import java.io.IOException;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSRequest;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Disposable;
import ru.pelraro.mrgservice.support.internal.api.Response;
import ru.pelraro.mrgservice.support.internal.data.Auth;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

public class AuthRequest extends MRGSRequest implements MRGSTransferManager.MRGSTransferManagerDelegate, Disposable {

    private static final String TAG = "AuthRequest";
    private static final String ACTION = "my_games_support_auth";

    private static final String J_CODE = "code";
    private static final String J_EXPIRES = "expires";
    private static final String J_RESPONSE = "response";

    private static final String KEY_THEME = "theme";
    private static final String KEY_PROJECT_ID = "project_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ACTION = "action";
    private static final String KEY_LANGUAGE = "lang";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_EXTRA_PARAMS = "extra_params";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_IDFA = "idfa";
    private static final String KEY_BRANCH = "branch";

    private Callback<Auth> callback;
    /**
     * Read across threads: the UI-thread runnables check it, while dispose may be reached from
     * other threads.
     */
    private volatile boolean isDisposed = false;

    AuthRequest(String projectId, String userId) {
        mGet.addObject(KEY_ACTION, ACTION);

        mPost.addObject(KEY_PROJECT_ID, projectId);
        mPost.addObject(KEY_USER_ID, userId);
    }

    public static AuthRequest newRequest(String projectId, String userId) {
        return new AuthRequest(projectId, userId);
    }

    /**
     * A null map gives a null Auth. An absent key becomes a null field, while a value of another
     * type throws ClassCastException, which parseResponse catches.
     */
    private Auth parseData(MRGSMap response) {
        if (response == null) { return null; }

        return new Auth(
                (String) response.get(J_CODE),
                (Integer) response.get(J_EXPIRES)
        );
    }

    /**
     * A parse failure is only logged, so a bad body still reaches onResponse as a success with
     * null data rather than going to onFailure.
     */
    private Response<Auth> parseResponse(String data) {
        try {
            MRGSMap json = MRGSJson.mapWithString(data);
            MRGSMap response = (MRGSMap) json.get(J_RESPONSE, new MRGSMap());

            return Response.success(parseData(response));
        } catch (Throwable t) {
            MRGSLog.error(TAG, t);
        }

        return Response.success(null);
    }

    @Override
    public void dispose() {
        // The guard makes repeated calls harmless, since both upload callbacks finish by
        // disposing.
        if (isDisposed) { return; }
        isDisposed = true;
        callback = null;

        MRGService.instance().unregisterTransferManagerDelegate(ACTION, this);
    }

    /**
     * The request registers before it is queued, so the delegate is in place when the transfer
     * manager reports back. Returning this lets the caller cancel through dispose.
     */
    public Disposable enqueue(Callback<Auth> callback) {
        this.callback = callback;

        MRGService.instance().registerTransferManagerDelegate(ACTION, this);
        MRGSTransferManager.addToSendingBuffer(this);

        return this;
    }

    /**
     * Like every setter here, a value that fails isNotEmpty leaves its key out of the POST body
     * instead of sending it blank.
     */
    public void setBranch(String branch) {
        if (MRGSStringUtils.isNotEmpty(branch)) {
            this.mPost.addObject(KEY_BRANCH, branch);
        }
    }

    public void setDeviceId(String deviceId) {
        if (MRGSStringUtils.isNotEmpty(deviceId)) {
            this.mPost.addObject(KEY_DEVICE_ID, deviceId);
        }
    }

    public void setExtraParams(String extraParams) {
        if (MRGSStringUtils.isNotEmpty(extraParams)) {
            this.mPost.addObject(KEY_EXTRA_PARAMS, extraParams);
        }
    }

    public void setIdfa(String idfa) {
        if (MRGSStringUtils.isNotEmpty(idfa)) {
            this.mPost.addObject(KEY_IDFA, idfa);
        }
    }

    public void setLanguage(String language) {
        if (MRGSStringUtils.isNotEmpty(language)) {
            this.mPost.addObject(KEY_LANGUAGE, language);
        }
    }

    public void setLocale(String locale) {
        if (MRGSStringUtils.isNotEmpty(locale)) {
            this.mPost.addObject(KEY_LOCALE, locale);
        }
    }

    public void setTheme(String theme) {
        if (MRGSStringUtils.isNotEmpty(theme)) {
            this.mPost.addObject(KEY_THEME, theme);
        }
    }

    @Override
    public void uploadFailed(MRGSMap dictionary, final String error, MRGSMap sendingParams) {
        // If the caller disposed before this runnable runs, the check drops the failure silently.
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDisposed) { return; }

                if (callback != null) {
                    callback.onFailure(new IOException(error));
                }

                dispose();
            }
        });
    }

    @Override
    public void uploadFinished(String data, MRGSMap dictionary) {
        // The body is parsed on the calling thread before the hop, so the UI-thread runnable only
        // delivers the result.
        final Response<Auth> response = parseResponse(data);

        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDisposed) { return; }

                if (callback != null) {
                    callback.onResponse(response);
                }

                dispose();
            }
        });
    }
}

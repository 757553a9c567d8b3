/*
 * Builds and enqueues the support API requests for the support screen. auth assembles an auth
 * request from the given ids, theme and language, adding the module's branch, the advertising id
 * and the extra param from the launch params when present, and returns the Disposable from
 * enqueue. checkSupportVersion sends the version check and passes the callback straight through.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.data;

import java.net.URLEncoder;
import java.util.Locale;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Disposable;
import ru.pelraro.mrgservice.support.internal.api.requests.AuthRequest;
import ru.pelraro.mrgservice.support.internal.api.requests.SupportVersionRequest;
import ru.pelraro.mrgservice.support.internal.data.Auth;
import ru.pelraro.mrgservice.support.internal.ui.support.Repository;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

public class MyGamesSupportRepository implements Repository {

    private static final String TAG = MyGamesSupportRepository.class.getSimpleName();

    private MRGSDevice device;
    private MyComSupportParams params;

    public MyGamesSupportRepository(MRGSDevice device, MyComSupportParams params) {
        this.device = device;
        this.params = params;
    }

    @Override
    public Disposable auth(String projectId, String userId, String deviceId,
           MRGSMyComSupport.WidgetTheme widgetTheme, String language, Callback<Auth> callback) {
        // widgetTheme must be non-null, since its themeName is read directly.
        AuthRequest request = AuthRequest.newRequest(projectId, userId);
        request.setDeviceId(deviceId);
        request.setTheme(widgetTheme.themeName);
        // The locale is always the device default, for example "en_US"; the language is a separate
        // field that is set only when non-empty.
        request.setLocale(Locale.getDefault().toString());

        if (MRGSStringUtils.isNotEmpty(language)) {
            request.setLanguage(language);
        }

        MRGSMyComSupport mrgsSupport = MRGSMyComSupport.getMyComSupport();

        if (mrgsSupport != null) {
            // The branch is sent only when the module is initialized; otherwise the request goes
            // out without it.
            request.setBranch(mrgsSupport.getSupportBranch());
        }

        // The advertising id is attached only once the device reports that it has been set.
        if (device.isAdvertisingIdSet()) {
            request.setIdfa(device.getAdvertisingId());
        }

        if (MRGSStringUtils.isNotEmpty(params.getExtraParam())) {
            try {
                // The extra param is URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c"; if
                // encoding fails, it is logged and the request is sent without it.
                String encodedExtraParam = URLEncoder.encode(params.getExtraParam(), "utf-8");
                request.setExtraParams(encodedExtraParam);
            } catch (Exception e) {
                MRGSLog.vp(TAG + " Can not encode extraParam: " + params.getExtraParam());
            }
        }

        return request.enqueue(callback);
    }

    @Override
    public void checkSupportVersion(String projectId, String userId, Callback<Boolean> callback) {
        // The Disposable returned by enqueue is discarded here, so the caller has no handle on
        // this request.
        SupportVersionRequest.newRequest(projectId, userId).enqueue(callback);
    }

}

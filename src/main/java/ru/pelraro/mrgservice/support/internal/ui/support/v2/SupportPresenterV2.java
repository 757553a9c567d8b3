/*
 * Drives the v2 support screen's sign-in. auth() gets a one-time code, either straight from the
 * params or by asking the repository, and onAuth turns that code into a support page URI that it
 * hands to the view along with the support branch. The repository request starts only after the
 * device OpenUDID arrives asynchronously. Its result comes back to this object through onResponse
 * or onFailure, because the presenter passes itself as the Callback. Each failure path goes
 * through finishWithLog, and detach() clears the view and disposes the pending request.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.v2;

import android.content.Context;
import android.net.Uri;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMetrics;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Disposable;
import ru.pelraro.mrgservice.support.internal.api.MyGamesSupportApi;
import ru.pelraro.mrgservice.support.internal.api.Response;
import ru.pelraro.mrgservice.support.internal.data.Auth;
import ru.pelraro.mrgservice.support.internal.ui.support.Repository;
import ru.pelraro.mrgservice.support.internal.utils.ThemeUtils;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * Serves both as the contract's presenter and as the Callback<Auth> passed to repository.auth, so
 * the network result lands in onResponse/onFailure here.
 */
public class SupportPresenterV2 implements SupportContractV2.Presenter, Callback<Auth> {
    private static final String TAG = SupportPresenterV2.class.getSimpleName();

    /**
     * Handle of the in-flight auth request. It is assigned inside the OpenUDID callback, so it
     * stays null until that callback runs; detach() disposes and clears it.
     */
    private Disposable disposable;
    private Repository repository;
    private MyComSupportParams extraParams;
    private MRGSDevice device;
    /**
     * Set to null by detach(); every later use checks for null so results arriving afterwards only
     * log.
     */
    private SupportContractV2.View view;

    /**
     * Private; callers go through newInstance. The presenter registers itself with the view during
     * construction, so the view has its presenter before anything calls auth().
     */
    private SupportPresenterV2(SupportContractV2.View view, Repository repository, MyComSupportParams extraParams, MRGSDevice device) {
        this.view = view;
        this.repository = repository;
        this.extraParams = extraParams;
        this.device = device;

        this.view.setPresenter(this);
    }

    public static SupportContractV2.Presenter newInstance(
            SupportContractV2.View view,
            Repository repository,
            MyComSupportParams extraParams,
            MRGSDevice device
    ) {
        return new SupportPresenterV2(view, repository, extraParams, device);
    }

    @Override
    public void auth() {
        MRGSLog.function();

        MRGSMyComSupport support = MRGSMyComSupport.getMyComSupport();
        if (support == null) {
            finishWithLog("MyGamesSupport is null");
            return;
        }

        // A code supplied in the params skips the network entirely: no projectId, userId or
        // OpenUDID is needed, and the page opens at once.
        if (MRGSStringUtils.isNotEmpty(extraParams.getCode())) {
            onAuth(extraParams.getCode());
            return;
        }

        final String projectId = support.getProjectId();
        // A non-empty custom user id wins over the current MRGS user. For example, custom "abc"
        // gives "abc" even with a signed-in user, while an empty custom id falls back to the
        // signed-in user's id.
        final String userId = MRGSStringUtils.isNotEmpty(support.getCustomUserId()) ?
                support.getCustomUserId() : MRGSUsers.instance().getCurrentUserId();

        if (MRGSStringUtils.isEmpty(userId)) {
            MRGSMetrics.addMetric(-18, 0, 0, 2);
            finishWithLog("userId cannot be null or empty");
            return;
        }

        // Theme and locale are captured in finals so the anonymous callback below can read them
        // when the UDID arrives later.
        final MRGSMyComSupport.WidgetTheme theme = getWidgetTheme(support);
        final String locale = extraParams.getLocalizationLanguage();
        MRGSDevice.CallbackOpenUDID callbackOpenUDID = new MRGSDevice.CallbackOpenUDID() {
            @Override
            public void result(String openUDID) {
                // SupportPresenterV2.this is required because a plain this would be the
                // CallbackOpenUDID, not the Callback<Auth> the repository reports to.
                disposable = repository.auth(projectId, userId, openUDID, theme, locale, SupportPresenterV2.this);
            }
        };
        MRGSDevice.instance().getOpenUDID(callbackOpenUDID);
    }

    @Override
    public void detach() {
        view = null;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public MyComSupportParams getExtraParams() {
        return extraParams;
    }

    @Override
    public void onFailure(Throwable throwable) {
        // A throwable without a message is reported as the literal "unknown", so the view always
        // receives a non-null error string.
        String message = throwable.getMessage();
        finishWithLog(message == null ? "unknown" : message);
    }

    @Override
    public void onResponse(Response<Auth> response) {
        // A missing Auth body and an Auth with an empty code both end the screen; only a non-empty
        // code continues to onAuth.
        Auth login = response.getData();
        if (login == null) {
            finishWithLog("Login is null");
            return;
        }

        if (MRGSStringUtils.isEmpty(login.code)) {
            finishWithLog("Login code is empty");
            return;
        }
        onAuth(login.code);
    }

    /**
     * Builds the page URI from the code plus the device OS name and version. A non-empty category
     * selects MyGamesSupportApi.category; otherwise it uses home. The branch falls back to "" when
     * the support singleton is gone.
     */
    private void onAuth(String code) {
        String os = device.getSystemName();
        String version = device.getSystemVersion();
        String category = extraParams.getCategory();
        Uri uri;
        if (MRGSStringUtils.isNotEmpty(category)) {
            uri = MyGamesSupportApi.category(code, category, os, version);
        } else {
            uri = MyGamesSupportApi.home(code, os, version);
        }
        MRGSMyComSupport support = MRGSMyComSupport.getMyComSupport();
        String branch = support != null ? support.getSupportBranch() : "";
        if (view != null) {
            view.onLogin(uri.toString(), branch);
        }
    }

    /**
     * Resolves SYSTEM to the concrete theme the OS currently uses, read through the app context.
     * Any other theme passes through unchanged.
     */
    private MRGSMyComSupport.WidgetTheme getWidgetTheme(MRGSMyComSupport support) {
        MRGSMyComSupport.WidgetTheme theme = support.getWidgetTheme();
        if (theme == MRGSMyComSupport.WidgetTheme.SYSTEM) {
            Context context = MRGService.getAppContext();
            theme = ThemeUtils.getCurrentOsTheme(context);
        }
        return theme;
    }

    /**
     * Logs with the class tag as prefix. Then, only if a view is still attached, it reports the
     * error first and calls finish second.
     */
    private void finishWithLog(String error) {
        MRGSLog.error(TAG + " " + error);
        if (view != null) {
            view.onError(error);
            view.finish();
        }
    }
}

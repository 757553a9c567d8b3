/*
 * Chooses between the V1 and V2 support pages by asking the server through the repository.
 * checkSupportVersion resolves the project and user ids and starts the request with this object as
 * the callback. A true answer selects V2 and any other answer V1, while a failure reports an error
 * and finishes the view.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Response;
import ru.pelraro.mrgservice.support.internal.common.SupportVersion;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

class MyGamesSupportPresenter implements MyGamesSupportContract.Presenter, Callback<Boolean> {

    private static final String TAG = MyGamesSupportPresenter.class.getSimpleName();

    private Repository repository;
    private MyGamesSupportContract.View view;

    /**
     * The presenter registers itself on the view in its constructor, so creating it is enough to
     * wire both sides.
     */
    private MyGamesSupportPresenter(MyGamesSupportContract.View view, Repository repository) {
        this.view = view;
        this.repository = repository;
        this.view.setPresenter(this);
    }

    public static MyGamesSupportContract.Presenter newInstance(
            MyGamesSupportContract.View view, Repository repository) {
        return new MyGamesSupportPresenter(view, repository);
    }

    @Override
    public void checkSupportVersion() {
        MRGSLog.function();

        MRGSMyComSupport support = MRGSMyComSupport.getMyComSupport();

        if (support == null) {
            finishWithLog("MyGamesSupport is null");
            return;
        }

        String projectId = support.getProjectId();
        // A non-empty custom user id takes precedence over the current user's id.
        String userId = MRGSStringUtils.isNotEmpty(support.getCustomUserId()) ?
                support.getCustomUserId() : MRGSUsers.instance().getCurrentUserId();

        // Without a user id no request is sent, and the screen closes with an error.
        if (MRGSStringUtils.isEmpty(userId)) {
            finishWithLog("userId cannot be null or empty");
            return;
        }

        repository.checkSupportVersion(projectId, userId, this);
    }

    @Override
    public void onFailure(Throwable t) {
        MRGSLog.function();

        String errorMessage = t.getMessage();
        // A null or empty message becomes "Unknown error", so the error passed to the view is
        // never blank.
        finishWithLog(MRGSStringUtils.isEmpty(errorMessage) ? "Unknown error" : errorMessage);
    }

    @Override
    public void onResponse(Response<Boolean> response) {
        MRGSLog.function();
        MRGSLog.vp(TAG + " onResponse() " + response);

        // The data is a Boolean that may be null; checking for null first avoids unboxing it, and
        // both null and false select V1.
        if (response.getData() != null && response.getData()) {
            view.onSupportVersionChanged(SupportVersion.V2);
        } else {
            view.onSupportVersionChanged(SupportVersion.V1);
        }
    }

    /**
     * The error is reported through onError first, and then the view is finished.
     */
    private void finishWithLog(String errorMessage) {
        MRGSLog.error(TAG + " " + errorMessage);

        view.onError(errorMessage);
        view.finish();
    }
}

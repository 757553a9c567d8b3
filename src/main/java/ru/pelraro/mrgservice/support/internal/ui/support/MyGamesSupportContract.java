/*
 * The presenter checks which support version to show; the view gets the chosen version or an error
 * message, and can close itself.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

import ru.pelraro.mrgservice.support.internal.common.SupportVersion;

public interface MyGamesSupportContract {

    interface View {
        void setPresenter(Presenter presenter);

        void onSupportVersionChanged(SupportVersion version);

        void onError(String errorMessage);

        void finish();
    }

    interface Presenter {
        void checkSupportVersion();
    }
}

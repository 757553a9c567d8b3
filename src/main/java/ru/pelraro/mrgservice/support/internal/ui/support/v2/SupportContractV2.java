/*
 * Lets the auth-code page start auth and detach, while the presenter answers with a URL and branch
 * to load or an error, and supplies the params.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.v2;

import ru.pelraro.mrgservice.utils.MyComSupportParams;

public interface SupportContractV2 {

    interface View {
        void setPresenter(Presenter presenter);

        void onLogin(String url, String branch);

        void onError(String error);

        void finish();
    }

    interface Presenter {
        void auth();

        void detach();

        MyComSupportParams getExtraParams();
    }
}

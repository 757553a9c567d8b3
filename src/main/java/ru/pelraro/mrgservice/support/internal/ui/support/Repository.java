/*
 * Remote calls behind the support screen: auth asks for a one-time page code and returns a handle
 * to cancel it, and checkSupportVersion answers a yes/no for a project and user.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Disposable;
import ru.pelraro.mrgservice.support.internal.data.Auth;

public interface Repository {

    Disposable auth(String projectId, String userId, String deviceId,
                    MRGSMyComSupport.WidgetTheme widgetTheme, String language, Callback<Auth> callback);

    void checkSupportVersion(String projectId, String userId, Callback<Boolean> callback);
}

/*
 * Builds the support site URL from the params, the configured support object and the device, and
 * loads it once the base class has set up the web view. The user id is the custom one when it is
 * set and the current user's otherwise. Project id and category are added only when they are
 * non-empty.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.v1;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.support.internal.api.MyGamesSupportApi;
import ru.pelraro.mrgservice.support.internal.ui.support.SupportWebFragment;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * The first support page: the support site opened with the app's secret and the user, without an
 * auth code.
 */
public class SupportFragmentV1 extends SupportWebFragment {

    /**
     * Bundle key under which newInstance stores the params; fragment arguments survive re-creation
     * of the fragment.
     */
    private static final String PARAMS_KEY = "PARAMS";

    private MyComSupportParams params;

    public static SupportFragmentV1 newInstance(MyComSupportParams params) {
        SupportFragmentV1 fragment = new SupportFragmentV1();
        Bundle args = new Bundle();
        args.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected MyComSupportParams getParams() {
        return params;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read after super.onViewCreated and before the URL is built, because supportUrl needs
        // them; until then getParams returns null.
        params = requireArguments().getParcelable(PARAMS_KEY);
        webView.loadUrl(supportUrl());
    }

    private String supportUrl() {
        // Null when no support object is configured; then the current user's id is used and no
        // project_id is sent.
        MRGSMyComSupport support = MRGSMyComSupport.getMyComSupport();
        String userId = support != null && MRGSStringUtils.isNotEmpty(support.getCustomUserId()) ?
                support.getCustomUserId() : MRGSUsers.instance().getCurrentUserId();
        MRGSMap query = new MRGSMap()
                .addObject("secret", params.getSecret())
                .addObject("user_id", userId)
                .addObject("os", MRGSDevice.instance().getSystemName())
                .addObject("os_version", MRGSDevice.instance().getSystemVersion());
        if (support != null && MRGSStringUtils.isNotEmpty(support.getProjectId())) {
            query.addObject("project_id", support.getProjectId());
        }
        if (MRGSStringUtils.isNotEmpty(params.getCategory())) {
            query.addObject("category", params.getCategory());
        }
        // For example, with no project id and no category, the query carries only secret, user_id,
        // os and os_version.
        return MyGamesSupportApi.SUPPORT_URL + MRGS.formatForHTTP(query, null);
    }
}

package ru.pelraro.mrgservice.support.internal.ui.support.v1;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.support.R;
import ru.pelraro.mrgservice.support.internal.api.MyGamesSupportApi;
import ru.pelraro.mrgservice.support.internal.ui.BaseFragment;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * The first support page: the support site opened with the app's secret and the user, without an
 * auth code.
 */
public class SupportFragmentV1 extends BaseFragment {

    private static final String PARAMS_KEY = "PARAMS";

    private MyComSupportParams params;
    private WebView webView;

    public static SupportFragmentV1 newInstance(MyComSupportParams params) {
        SupportFragmentV1 fragment = new SupportFragmentV1();
        Bundle args = new Bundle();
        args.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mrgs_fragment_support, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        params = requireArguments().getParcelable(PARAMS_KEY);
        webView = view.findViewById(R.id.support_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    showError();
                }
            }
        });
        webView.loadUrl(supportUrl());
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private String supportUrl() {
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
        return MyGamesSupportApi.SUPPORT_URL + MRGS.formatForHTTP(query, null);
    }

    /**
     * The page could not load: the params' error texts are shown and their button closes the
     * screen.
     */
    private void showError() {
        new AlertDialog.Builder(requireContext())
                .setTitle(params.getErrorTitle())
                .setMessage(params.getErrorMessage())
                .setCancelable(false)
                .setPositiveButton(params.getErrorButton(), (dialog, which) -> requireActivity().finish())
                .show();
    }
}

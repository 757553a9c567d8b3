/*
 * Base class for both support pages. super.onViewCreated creates the web view, turns on JavaScript
 * and DOM storage and installs the load-error handler. Subclasses then supply the params through
 * getParams and load their own URL into webView.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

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

import ru.pelraro.mrgservice.support.R;
import ru.pelraro.mrgservice.support.internal.ui.BaseFragment;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * The web page both support pages show: back goes back in the page's history, and a page that
 * could not load shows the params' error texts, whose button closes the screen.
 */
public abstract class SupportWebFragment extends BaseFragment {

    /**
     * Set in onViewCreated and destroyed in onDestroyView, so subclasses may use it only between
     * those two calls.
     */
    protected WebView webView;

    /** The params whose error texts are shown. */
    protected abstract MyComSupportParams getParams();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mrgs_fragment_support, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.support_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed load of the page itself opens the dialog; failed sub-resources
                // such as images or scripts are ignored.
                if (request.isForMainFrame()) {
                    showError();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Destroyed before super so the page's resources are released along with the fragment's
        // views.
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when there is no earlier page, which leaves the back press to the caller.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void finish() {
        // Does nothing once the fragment is detached and getActivity returns null.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void showError() {
        MyComSupportParams params = getParams();
        // Not cancelable, so the button, which finishes the activity, is the only way out of the
        // dialog.
        new AlertDialog.Builder(requireContext())
                .setTitle(params.getErrorTitle())
                .setMessage(params.getErrorMessage())
                .setCancelable(false)
                .setPositiveButton(params.getErrorButton(), (dialog, which) -> finish())
                .show();
    }
}

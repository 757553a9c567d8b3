/*
 * Hosts the auth-code support page and wires up its uploads and downloads. onViewCreated runs
 * after the base class has set up the web view. It installs the upload chrome client and a
 * download listener, registers the two download receivers and only then starts auth; onDestroyView
 * undoes these steps. The presenter must be set before the view is created, because auth and
 * getParams both go through it. A file chooser opens at once when storage may be read. Otherwise
 * it waits in pendingUpload for the permission answer, and a denial or a cancel reports to the
 * page that no file was chosen.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.v2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.support.internal.common.CompleteDownloadFileReceiver;
import ru.pelraro.mrgservice.support.internal.common.StartDownloadFileReceiver;
import ru.pelraro.mrgservice.support.internal.ui.support.MyGamesSupportContract;
import ru.pelraro.mrgservice.support.internal.ui.support.SupportWebFragment;
import ru.pelraro.mrgservice.support.internal.utils.PermissionUtils;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * The support page opened with an auth code: asks the presenter to auth and loads the URL it
 * hands back. File inputs open a chooser once storage may be read; attachments go to the
 * download manager.
 */
public class SupportFragmentV2 extends SupportWebFragment implements SupportContractV2.View,
        UploadFileChromeClient.OnUploadFileListener,
        StartDownloadFileReceiver.OnStartDownloadListener,
        CompleteDownloadFileReceiver.OnCompleteDownloadListener {

    private static final String TAG = SupportFragmentV2.class.getSimpleName();
    /**
     * Tags this fragment's storage permission request, so onRequestPermissionsResult can ignore
     * results of other requests.
     */
    private static final int PERMISSION_REQUEST_CODE = 10277;

    private SupportContractV2.Presenter presenter;
    /**
     * Receives every activity result, so the page's file input gets the chooser's answer.
     */
    private UploadFileChromeClient chromeClient;
    /**
     * Start events come over the app-local broadcast bus, while completion events are registered
     * on the context; both are unregistered in onDestroyView.
     */
    private StartDownloadFileReceiver startDownloadReceiver;
    private CompleteDownloadFileReceiver completeDownloadReceiver;
    /**
     * The chooser intent waiting for the permission answer; null when nothing is pending.
     */
    private Intent pendingUpload;
    /**
     * Kept after pendingUpload is cleared, because cancelUpload reports the cancel under this
     * code.
     */
    private int pendingRequestCode;

    /**
     * Takes no arguments: the params come from the presenter, which the caller sets before the
     * view is created.
     */
    public static SupportFragmentV2 newInstance() {
        return new SupportFragmentV2();
    }

    @Override
    public void setPresenter(SupportContractV2.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected MyComSupportParams getParams() {
        // Needs the presenter; before setPresenter this throws NullPointerException.
        return presenter.getExtraParams();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chromeClient = new UploadFileChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        // Each download the page starts goes to download(), which queues it with the system
        // download manager.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, length) -> download(url, contentDisposition, mimeType));

        Context context = requireContext();
        startDownloadReceiver = new StartDownloadFileReceiver(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(startDownloadReceiver,
                new IntentFilter(StartDownloadFileReceiver.ACTION_DOWNLOAD_START));
        completeDownloadReceiver = new CompleteDownloadFileReceiver(this);
        IntentFilter completeFilter = new IntentFilter(CompleteDownloadFileReceiver.ACTION_DOWNLOAD_COMPLETE);
        // Android 13 and later require an export flag; the receiver is registered as exported, so
        // broadcasts from outside the app can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(completeDownloadReceiver, completeFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(completeDownloadReceiver, completeFilter);
        }

        // Called last, once the web view and the receivers are ready, because its answer, onLogin,
        // loads a URL into the web view.
        presenter.auth();
    }

    @Override
    public void onDestroyView() {
        presenter.detach();
        // requireContext still works here because the fragment stays attached during
        // onDestroyView.
        Context context = requireContext();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(startDownloadReceiver);
        // Pairs with the registration in onViewCreated; Context.unregisterReceiver throws if the
        // receiver is not registered.
        context.unregisterReceiver(completeDownloadReceiver);
        super.onDestroyView();
    }

    /**
     * The branch goes to the support site as a cookie, so the page is served from that branch.
     */
    @Override
    public void onLogin(String url, String branch) {
        // The cookie is set before loadUrl so the first request already carries it; for example,
        // branch "beta" sets "branch=beta" for that URL. An empty branch sets no cookie.
        if (MRGSStringUtils.isNotEmpty(branch)) {
            CookieManager.getInstance().setCookie(url, "branch=" + branch);
        }
        webView.loadUrl(url);
    }

    @Override
    public void onError(String error) {
        // Errors reach the host activity only if it implements the support screen's view;
        // otherwise they are dropped.
        if (getActivity() instanceof MyGamesSupportContract.View) {
            ((MyGamesSupportContract.View) getActivity()).onError(error);
        }
    }

    @Override
    public void onUploadFile(Intent intent, int requestCode) {
        // With the permission already granted, the chooser opens right away and nothing is stored
        // as pending.
        if (PermissionUtils.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            startActivityForResult(intent, requestCode);
            return;
        }
        pendingUpload = intent;
        pendingRequestCode = requestCode;
        MyComSupportParams params = presenter.getExtraParams();
        // The rationale dialog appears only when the params give its text and the system says a
        // rationale is due; otherwise the permission is requested at once.
        if (MRGSStringUtils.isNotEmpty(params.getRequestRationalDialogText())
                && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(requireContext(), params.getRequestRationalDialogTheme())
                    .setTitle(params.getRequestRationalDialogHeader())
                    .setMessage(params.getRequestRationalDialogText())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> requestStoragePermission())
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> cancelUpload())
                    .show();
        } else {
            requestStoragePermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Ignores other request codes, as well as results that arrive with nothing pending, such
        // as after a cancel.
        if (requestCode != PERMISSION_REQUEST_CODE || pendingUpload == null) {
            return;
        }
        // An empty result array, which Android sends when the request is interrupted, counts as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(pendingUpload, pendingRequestCode);
            // Cleared after the launch so that a later result cannot start the chooser again.
            pendingUpload = null;
        } else {
            cancelUpload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded unfiltered, whatever the request code.
        chromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStartDownload(String fileId) {
        MRGSLog.vp(TAG + " download started: " + fileId);
    }

    @Override
    public void onCompleteDownload(boolean isSuccess, String fileName) {
        MRGSLog.vp(TAG + " download of " + fileName + " finished, success: " + isSuccess);
        // getContext is null once the fragment is detached; then only the log line remains.
        if (!isSuccess && getContext() != null) {
            Toast.makeText(getContext(), presenter.getExtraParams().getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void requestStoragePermission() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Tells the page that no file was chosen.
     */
    private void cancelUpload() {
        pendingUpload = null;
        // A null result with RESULT_CANCELED is how the page learns that nothing was chosen.
        chromeClient.onActivityResult(pendingRequestCode, Activity.RESULT_CANCELED, null);
    }

    private void download(String url, String contentDisposition, String mimeType) {
        Context context = requireContext();
        // The name is guessed from the URL, the Content-Disposition header and the MIME type; for
        // example, a URL ending in /report.pdf with no header gives report.pdf.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saved under that name in the public Downloads folder, and the system shows a
        // notification during and after the download.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        // Sends the start event with the file name only after the download is queued.
        StartDownloadFileReceiver.sendEvent(context, fileName);
    }
}

/*
 * Lets the support WebView's file inputs pick images or videos. When the page asks for a file, the
 * client stores the WebView's callback, builds a GET_CONTENT chooser and gives it to the listener
 * to launch with its request code. The host must pass its activity result to onActivityResult,
 * which answers whichever stored callback is pending and then clears it. onShowFileChooser fills
 * the Uri[] callback, and the two openFileChooser overloads fill the single-Uri callback.
 */
package ru.pelraro.mrgservice.support.internal.ui.support.v2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ru.pelraro.mrgservice.MRGSLog;

class UploadFileChromeClient extends WebChromeClient {
    private static final String TAG = UploadFileChromeClient.class.getSimpleName();

    /**
     * Request code the listener must launch the chooser with; onActivityResult ignores every other
     * code.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10276;
    private OnUploadFileListener listener;
    /**
     * Callback for the single-Uri path; set to null once it has been answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback for the Uri[] path set by onShowFileChooser; cleared after it receives its value.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    UploadFileChromeClient(OnUploadFileListener listener) {
        this.listener = listener;
    }

    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int resultCode, Intent intent) {
        // Results stay null on a cancel or a missing intent, which hands the WebView a null value.
        // With ClipData, each item's URI fills the array. A non-null data string then replaces
        // that array with one element, so a clip of 3 items plus a data string yields a single
        // URI.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Precondition: uploadMessageAboveL is non-null. onActivityResult only calls this method
        // after checking that.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    private void openImageChooser() {
        // Without a listener nothing is launched, and the stored callback stays unanswered.
        if (listener != null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            } else {
                intent.setType("image/*|video/*");
            }
            listener.onUploadFile(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE:
                // With no pending callback there is nothing to answer, so the result is dropped.
                if (uploadMessage == null && uploadMessageAboveL == null) {
                    return;
                }
                Uri result = null;
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    result = intent.getData();
                }

                MRGSLog.vp(TAG + " onActivityResult data: " + result);

                // The Uri[] callback takes priority. When it is set, onActivityResultAboveL
                // re-reads the intent itself, and the single result computed above is only logged.
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(resultCode, intent);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
                break;

            default:
                break;
        }
    }

    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        this.uploadMessage = uploadMsg;
        openImageChooser();
    }

    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        this.uploadMessage = uploadMsg;
        openImageChooser();
    }

    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        uploadMessageAboveL = filePathCallback;
        openImageChooser();
        // Returning true tells WebView that this client handles the request and will invoke
        // filePathCallback later.
        return true;
    }

    /**
     * Implemented by the host. The host starts the chooser intent for a result and must route that
     * result back to onActivityResult.
     */
    public interface OnUploadFileListener {
        void onUploadFile(Intent intent, int requestCode);
    }
}

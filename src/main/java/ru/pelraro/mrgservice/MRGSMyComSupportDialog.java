package ru.pelraro.mrgservice;

import android.app.Activity;

import ru.pelraro.mrgservice.support.internal.ui.support.MyGamesSupportActivity;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * Collects the options of the support screen and opens it; errors come back as a local broadcast
 * (MyGamesSupportActivity.CALLBACK).
 */
public class MRGSMyComSupportDialog {

    private final Activity activity;
    private final MyComSupportParams params = new MyComSupportParams();

    /**
     * The app key goes into the support params as their secret. The setters below only fill this
     * same params object, and nothing is shown until show() is called.
     */
    public MRGSMyComSupportDialog(Activity activity, String appKey) {
        this.activity = activity;
        params.setSecret(appKey);
    }

    /**
     * Texts and theme of the dialog explaining why file access is asked for.
     */
    public void setRequestRationalDialogParams(String header, String text, int theme) {
        params.setRequestRationalDialogHeader(header);
        params.setRequestRationalDialogText(text);
        params.setRequestRationalDialogTheme(theme);
    }

    public void setErrorMessage(String message) {
        params.setErrorMessage(message);
    }

    public void setErrorTitle(String title) {
        params.setErrorTitle(title);
    }

    public void setErrorButton(String button) {
        params.setErrorButton(button);
    }

    public void setFullscreen(boolean fullscreen) {
        params.setFullscreen(fullscreen);
    }

    public void show() {
        // The screen gets the params as filled by the setters called before this point.
        MyGamesSupportActivity.show(activity, params);
    }
}

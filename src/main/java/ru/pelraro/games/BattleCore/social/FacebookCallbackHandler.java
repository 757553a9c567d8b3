/*
 * Records which kind of share the Facebook share dialog is showing, and reports its outcome to
 * native code through JniBridge. Before showing a dialog, callers call reset and then one of
 * setLink, setPhoto or setAction, so the stored type and values describe the share whose result
 * comes back. Success, cancel and error each log the stored state. Only a Link share then reports
 * to native code, with true on success and false on cancel or error; photo and action outcomes are
 * only logged.
 */
package ru.pelraro.games.BattleCore.social;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.JniBridge;

/**
 * This class handles managed feed share dialog callbacks.
 */

public class FacebookCallbackHandler implements FacebookCallback<Sharer.Result> {
    public enum ShareType {
        Unknown,
        Link,
        Photo,
        Action
    }

    /**
     * Decides in onSuccess, onCancel and onError whether native code is told anything; it stays
     * Unknown after reset until a setter runs.
     */
    private ShareType shareType = ShareType.Unknown;
    private String post = null;
    private String image = null;
    private String action = null;

    /**
     * The JNI call runs on the GL thread, not the thread that delivered the callback. The post is
     * read when the result arrives, so a later reset or setLink does not change the reported value.
     */
    private void setPostLinked(final boolean isShared) {
        final String post = this.post;
        BattleCoreActivity activity = BattleCoreActivity.getActivity();

        activity.runOnGLThread(new Runnable() {
            public void run() {
                JniBridge.setPostShared(SocialNetId.FACEBOOK.getId(), post, isShared);
            }
        });
    }

    public void onCancel() {
        Log.d("facebook", "FacebookCallbackHandler.onCancel " + toString());

        if (shareType == ShareType.Link)
            setPostLinked(false);
    }

    public void onError(FacebookException error) {
        Log.d("facebook", "FacebookCallbackHandler.onError " + toString() + " message : " + error.getMessage());

        Log.e("facebook", error.getMessage());

        if (shareType == ShareType.Link)
            setPostLinked(false);
    }

    /**
     * Clears the type, post and image between shares so a photo path or link from an earlier share
     * does not show up in the next one's log. The action is not cleared here and keeps its last
     * value until setAction runs again.
     */
    void reset() {
        shareType = ShareType.Unknown;
        post = null;
        image = null;
    }

    void setAction(String action) {
        shareType = ShareType.Action;
        this.action = action;
    }

    /**
     * Only this setter arms the JNI report, and the url stored here is what setPostLinked passes
     * to native code.
     */
    void setLink(String url) {
        shareType = ShareType.Link;
        post = url;
    }

    void setPhoto(String path) {
        shareType = ShareType.Photo;
        image = path;
    }

    @Override
    public String toString() {
        return "(type:" + shareType + ", post:" + post + ", image:" + image + ", action:" + action + ")";
    }

    public void onSuccess(Sharer.Result result) {
        Log.d("facebook", "FacebookCallbackHandler.onSuccess " + toString() + " postId = " + result.getPostId());
        if (shareType == ShareType.Link)
            setPostLinked(true);
    }
}

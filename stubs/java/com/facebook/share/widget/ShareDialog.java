/*
 * Stand-in for the social network SDK's share dialog, under the names the code calls. A completed
 * share becomes a post on the user's feed in the stand-in's graph; its id is the result.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.Graph;
import com.facebook.share.Sharer;

public class ShareDialog extends DialogBase<Object, Sharer.Result> {
    public ShareDialog(Activity activity) {
        super(activity);
    }

    /** Whether content of the given kind can be shared (once the SDK is initialised). */
    public static boolean canShow(Class<?> contentType) {
        // Ignores the content type, which the SDK checks.
        return FacebookSdk.isInitialized();
    }

    @Override
    protected Sharer.Result complete(Object content) {
        Bundle post = new Bundle();
        post.putString("story", String.valueOf(content));
        return new Sharer.Result(Graph.post(post));
    }
}

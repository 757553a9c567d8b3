/*
 * Stand-in for the social network SDK's game request (invite) dialog, under the names the code
 * calls. A completed request goes to all of the user's friends in the stand-in's graph.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.Graph;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class e extends DialogBase<GameRequestContent, e.a_2> {
    /** A request's result: the ids of the invited users. */
    public static final class a_2 {
        private final List<String> recipients;

        a_2(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> a() {
            return recipients;
        }
    }

    public e(Activity activity) {
        super(activity);
    }

    @Override
    protected a_2 complete(GameRequestContent content) {
        return new a_2(Graph.friendIds());
    }
}

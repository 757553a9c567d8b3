/*
 * Stand-in for the social network SDK's game request (invite) dialog, under the names the code
 * calls. A completed request goes to all of the user's friends in the stand-in's graph.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.Graph;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog extends DialogBase<GameRequestContent, GameRequestDialog.Result> {
    /** A request's result: the ids of the invited users. */
    public static final class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected Result complete(GameRequestContent content) {
        // Content ignored: always all friends, not the user's pick.
        return new Result(Graph.friendIds());
    }
}

/*
 * Stand-in for the social network SDK's graph request, under the names the code calls. No
 * network: the stand-in's in-memory graph (Graph) answers, and the callback runs on the main
 * thread like the SDK's.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    /** The request's callback. */
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** Sends the request; the answer goes to the callback on the main thread. */
    public void executeAsync() {
        // The answer is made here on the caller's thread, unlike the SDK, which sends the request
        // in the background.
        final GraphResponse response = Graph.answer(accessToken, graphPath, parameters, httpMethod);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onCompleted(response);
            }
        });
    }
}

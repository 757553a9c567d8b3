/*
 * Stand-in for the social network's graph server: a small in-memory graph, no network. "me" is
 * one user with two friends; posts to "me/feed" are kept and get an id. A test may make the next
 * requests fail with a given cause (failNext); every request is recorded (getRequests).
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Graph {
    private static final String USER_ID = "100";
    private static final List<String> FRIEND_IDS = Arrays.asList("1", "2");

    private static final List<Bundle> feed = new ArrayList<>();
    private static final List<Throwable> failures = new ArrayList<>();
    private static final List<String> requests = new ArrayList<>();

    private Graph() {
    }

    /** The next request fails with the given cause (one call per failing request). */
    public static synchronized void failNext(Throwable cause) {
        failures.add(cause);
    }

    /** Every request so far, as "METHOD path". */
    public static synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public static synchronized List<String> friendIds() {
        return new ArrayList<>(FRIEND_IDS);
    }

    /** Adds a post to the user's feed and returns its id. */
    public static synchronized String post(Bundle fields) {
        feed.add(fields);
        return USER_ID + "_" + feed.size();
    }

    static synchronized GraphResponse answer(AccessToken token, String path, Bundle params, HttpMethod method) {
        requests.add(method + " " + path);
        if (!failures.isEmpty()) {
            Throwable cause = failures.remove(0);
            return error(new FacebookException(String.valueOf(cause), cause));
        }
        if (token == null)
            return error(new FacebookException("An active access token must be used"));
        try {
            JSONObject json = new JSONObject();
            if (method == HttpMethod.GET && path.equals("me")) {
                json.put("id", USER_ID);
            } else if (method == HttpMethod.GET && path.equals("me/friends")) {
                JSONArray data = new JSONArray();
                for (String id : FRIEND_IDS)
                    data.put(new JSONObject().put("id", id));
                json.put("data", data);
            } else if (method == HttpMethod.POST && path.equals("me/feed")) {
                if (!token.getPermissions().contains("publish_actions"))
                    return error(new FacebookException("(#200) The user hasn't authorized the application to perform this action"));
                json.put("id", post(params == null ? new Bundle() : params));
            } else {
                return error(new FacebookException("Unknown path components: /" + path));
            }
            return new GraphResponse(json, null);
        } catch (JSONException e) {
            return error(new FacebookException(e.getMessage(), e));
        }
    }

    private static GraphResponse error(FacebookException exception) {
        return new GraphResponse(null, new FacebookRequestError(exception));
    }
}

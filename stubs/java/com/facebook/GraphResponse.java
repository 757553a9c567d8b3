/*
 * Stand-in for the social network SDK's graph response, under the names the code calls.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    /** The error, or null on success. */
    public FacebookRequestError getError() {
        return error;
    }

    /** The answer's JSON object, or null on error. */
    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? error : json) + "}";
    }
}

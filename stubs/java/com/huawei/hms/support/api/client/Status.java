/*
 * Stand-in for the HMS client library: the status of an HMS call; when the user must act (a
 * payment page), the intent that opens it.
 */
package com.huawei.hms.support.api.client;

import android.app.PendingIntent;
import android.content.Intent;

public class Status extends Result {
    private final int statusCode;
    private final String statusMessage;
    private final Intent intent;

    public Status(int statusCode, String statusMessage, Intent intent) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.intent = intent;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /** The stand-in's pages are plain intents (kept in the field "intent"), never pending ones. */
    public PendingIntent getResolution() {
        return null;
    }
}

/*
 * Stand-in for the social network SDK's graph request error, under the names the code calls.
 */
package com.facebook;

public final class FacebookRequestError {
    private final FacebookException exception;

    public FacebookRequestError(FacebookException exception) {
        this.exception = exception;
    }

    /** The exception, whose cause tells why the request failed (null if the graph refused it). */
    public FacebookException getException() {
        return exception;
    }

    /** The error message. */
    public String getErrorMessage() {
        return exception.getMessage();
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + getErrorMessage() + "}";
    }
}

/*
 * Stand-in for the social network SDK's error, under the name the code calls.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}

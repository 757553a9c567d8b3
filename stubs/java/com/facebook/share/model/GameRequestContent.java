/*
 * Stand-in for the social network SDK's game request (invite), under the names the code calls.
 */
package com.facebook.share.model;

/**
 * Only message and title, no getters; the SDK's builder also sets recipients and data.
 */
public final class GameRequestContent {
    private final String message;
    private final String title;

    private GameRequestContent(String message, String title) {
        this.message = message;
        this.title = title;
    }

    @Override
    public String toString() {
        return "request " + title + ": " + message;
    }

    public static final class Builder {
        private String message;
        private String title;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message, title);
        }
    }
}

/*
 * Stand-in for the social network SDK's link share, under the names the code calls.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    public String toString() {
        return "link " + contentUrl;
    }

    public static final class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}

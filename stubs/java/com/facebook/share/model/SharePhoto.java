/*
 * Stand-in for the social network SDK's shared photo, under the names the code calls.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Bitmap and caption only, no getters; the SDK's builder also takes an image URL.
 */
public final class SharePhoto {
    private final Bitmap bitmap;
    private final String caption;

    private SharePhoto(Bitmap bitmap, String caption) {
        this.bitmap = bitmap;
        this.caption = caption;
    }

    @Override
    public String toString() {
        return "photo " + caption + (bitmap == null ? " (no image)" : "");
    }

    public static final class Builder {
        private Bitmap bitmap;
        private String caption;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap, caption);
        }
    }
}

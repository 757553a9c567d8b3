/*
 * Stand-in for the social network SDK's photo share, under the names the code calls.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo list only; unlike the SDK's, no getPhotos or addPhotos.
 */
public final class SharePhotoContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public String toString() {
        return "photos " + photos;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}

package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Facebook share SDK's SharePhotoContent: the photos of one share.
 */
public final class SharePhotoContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    /** Collects the photos of a share. */
    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}

package com.facebook.share.model;

/**
 * Stands in for the Facebook share SDK's SharePhotoContent: the photos of one share.
 */
public final class SharePhotoContent {

    /** Collects the photos of a share. */
    public static final class Builder {

        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}

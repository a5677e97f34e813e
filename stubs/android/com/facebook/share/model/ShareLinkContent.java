/* Stand-in for the Facebook SDK's link content (see com.facebook.FacebookSdk). */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK's class, this one has no getters such as getContentUrl or getContentTitle; its
 * fields show only through toString, for logging.
 */
public final class ShareLinkContent {

    private final Uri contentUrl;
    private final String contentTitle;
    private final Uri imageUrl;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        contentTitle = builder.contentTitle;
        imageUrl = builder.imageUrl;
    }

    @Override
    public String toString() {
        return "link " + contentUrl + ", title " + contentTitle + ", image " + imageUrl;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String contentTitle;
        private Uri imageUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}

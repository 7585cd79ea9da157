// Stand-in for the Facebook SDK share model (not served here): an app invite, holding what its builder was given.
package com.facebook.share.model;

public final class AppInviteContent {
    private final String mApplinkUrl;
    private final String mPreviewImageUrl;
    private final Builder.Destination mDestination;

    private AppInviteContent(Builder builder) {
        mApplinkUrl = builder.mApplinkUrl;
        mPreviewImageUrl = builder.mPreviewImageUrl;
        mDestination = builder.mDestination;
    }

    public static final class Builder {
        public enum Destination {
            FACEBOOK
        }

        private String mApplinkUrl;
        private String mPreviewImageUrl;
        private Destination mDestination;

        public Builder setApplinkUrl(String applinkUrl) {
            mApplinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            mPreviewImageUrl = previewImageUrl;
            return this;
        }

        public Builder setDestination(Destination destination) {
            mDestination = destination;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}

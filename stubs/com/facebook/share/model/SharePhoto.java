// Stand-in for the Facebook SDK share model (not served here): a photo to share, holding its bitmap.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    private final Bitmap mBitmap;

    private SharePhoto(Builder builder) {
        mBitmap = builder.mBitmap;
    }

    public static final class Builder {
        private Bitmap mBitmap;

        public Builder setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}

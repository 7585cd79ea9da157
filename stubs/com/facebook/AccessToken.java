// Stand-in for the Facebook SDK (not served here): no Facebook account signs in, so there is no current token.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private final Date mExpires;

    AccessToken(Date expires) {
        mExpires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }
}

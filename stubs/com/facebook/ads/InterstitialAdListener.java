// Stand-in for the Facebook Audience Network SDK (not served here): no ad ever fills, so only onError is called.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}

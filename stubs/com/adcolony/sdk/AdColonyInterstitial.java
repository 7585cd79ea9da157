// Stand-in for the AdColony SDK (not served here): no ad ever fills, so no interstitial is ever made.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private AdColonyInterstitial() {
    }

    public boolean isExpired() {
        return true;
    }

    public boolean show() {
        return false;
    }
}

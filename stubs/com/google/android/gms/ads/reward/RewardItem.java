// Stand-in for Google Mobile Ads rewarded video (not served here): no video plays, so no reward is given.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}

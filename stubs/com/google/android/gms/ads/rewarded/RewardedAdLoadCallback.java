// Stand-in for the Google Mobile Ads SDK (not served here): rewarded load results; the stand-in serves no rewarded ads.
package com.google.android.gms.ads.rewarded;

/**
 * This stub has no onAdLoaded or onAdFailedToLoad, unlike the SDK.
 */
public abstract class RewardedAdLoadCallback {
    public RewardedAdLoadCallback() {
    }
}

// Stand-in for the Google Mobile Ads SDK (not served here): no rewarded ads are served, so load()
// only logs and never calls back. No network.
package com.google.android.gms.ads.rewarded;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public abstract class RewardedAd {
    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback loadCallback) {
        // This stub never calls back, unlike the SDK.
        Log.i("RewardedAd", "no rewarded ads in the stand-in SDK: " + adUnitId);
    }
}

package app.reward;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.google.android.gms.ads.AdRequest;

public final class RewardedAdLoader implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final AdRequest requestBuilder;
    public final RewardedAdLoadCallback callback;

    public RewardedAdLoader(Context context, String adUnitId, AdRequest requestBuilder, RewardedAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.requestBuilder = requestBuilder;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        AdRequest requestBuilder = this.requestBuilder;
        RewardedAdLoadCallback callback = this.callback;

        try {
            RewardedAd.load(context, adUnitId, requestBuilder, callback);
        } catch (IllegalStateException e) {
            Log.w("RewardedAd.load", e);
        }
    }

}

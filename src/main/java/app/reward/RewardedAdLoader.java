/*
 * Wraps one rewarded-ad load request as a Runnable so it can be handed to a thread or handler; all
 * four arguments are captured at construction and passed unchanged to RewardedAd.load when run.
 */
package app.reward;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.google.android.gms.ads.AdRequest;

public final class RewardedAdLoader implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final AdRequest adRequest;
    public final RewardedAdLoadCallback callback;

    public RewardedAdLoader(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // An IllegalStateException from the load call is only logged as a warning, so run() never
        // propagates it to whatever executed the Runnable.
        try {
            RewardedAd.load(context, adUnitId, adRequest, callback);
        } catch (IllegalStateException e) {
            Log.w("RewardedAd.load", e);
        }
    }

}

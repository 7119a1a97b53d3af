package app.reward;

import android.content.Context;

import com.google.android.gms.internal.ads.Hp;
import com.google.android.gms.internal.ads.oo;

import t1.AdRequestBuilder;

public final class RewardedAdLoader implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final AdRequestBuilder requestBuilder;
    public final RewardedAdCallback callback;

    public RewardedAdLoader(Context context, String adUnitId, AdRequestBuilder requestBuilder, RewardedAdCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.requestBuilder = requestBuilder;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        AdRequestBuilder requestBuilder = this.requestBuilder;
        RewardedAdCallback callback = this.callback;

        try {
            new Hp(context, adUnitId).d(requestBuilder.a(), callback);
        } catch (IllegalStateException e) {
            oo c = oo.c(context);
            c.b(e, "RewardedAd.load");
        }
    }

}

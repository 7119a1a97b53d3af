// Stand-in for the Google Mobile Ads SDK (not served here): a banner that shows a plain grey
// "Ad" placeholder when loaded and reports onAdLoaded on the main looper, as the SDK calls back
// asynchronously (callers set the listener after loadAd). No network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loadedRunnable = new Runnable() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }
    };
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdView", "loading stand-in banner for " + adUnitId);
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setGravity(Gravity.CENTER);
        removeAllViews();
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        handler.removeCallbacks(loadedRunnable);
        // Loading here always reports onAdLoaded and never a failure, unlike the SDK, which
        // fetches over the network.
        handler.post(loadedRunnable);
    }

    public void destroy() {
        handler.removeCallbacks(loadedRunnable);
        adListener = null;
        removeAllViews();
    }
}

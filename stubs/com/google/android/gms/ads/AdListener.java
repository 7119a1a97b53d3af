// Stand-in for the Google Mobile Ads SDK (not served here): banner events; only "loaded" is ever reported.
package com.google.android.gms.ads;

public abstract class AdListener {
    public AdListener() {
    }

    /**
     * Only onAdLoaded exists here; the SDK also has onAdFailedToLoad.
     */
    public void onAdLoaded() {
    }
}

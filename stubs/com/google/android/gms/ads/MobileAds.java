// Stand-in for the Google Mobile Ads SDK (not served here): initialisation only logs; no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.i(TAG, "stand-in SDK initialised");
    }

    /**
     * The configuration is only logged here; the SDK applies it to later requests.
     */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        Log.i(TAG, "request configuration set, test devices: " + requestConfiguration.testDeviceIds);
    }
}

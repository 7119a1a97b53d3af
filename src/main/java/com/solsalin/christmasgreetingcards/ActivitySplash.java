/*
 * Shows a splash for two seconds and then opens ActivityHome, unless the user leaves first. When
 * the network is up, the delay starts only after the consent flow finishes and ads are
 * initialized; offline it starts at once. The handler and navigateRunnable are shared with
 * onPause, which cancels whatever navigation is pending and closes the splash.
 */
package com.solsalin.christmasgreetingcards;

import app.support.ConsentManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

public class ActivitySplash extends Activity {
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable navigateRunnable = new Runnable() {
        public void run() {
            startActivity(new Intent(getApplicationContext(), ActivityHome.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A launcher tap while the app's task already holds other activities finishes this splash,
        // so the user returns to the running task instead of restarting.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        AdsApplication adsApplication = (AdsApplication) getApplication();
        // Fetched before the network check, so it is requested in both branches.
        adsApplication.fetchAdConfig();
        boolean isNetworkAvailable = adsApplication.isNetworkAvailable();

        if (isNetworkAvailable) {
            ConsentManager.requestConsent(this,
                    false,
                    () -> {
                        adsApplication.initMobileAds();

                        // Navigate only after the ads SDK has been initialized
                        // Replaced so that onPause cancels this delayed navigation rather than the
                        // default one.
                        navigateRunnable = () -> {
                            startActivity(new Intent(getApplicationContext(), ActivityHome.class));
                            finish();
                        };
                        // A splash already left (onPause finished it) navigates nowhere.
                        if (!isFinishing()) handler.postDelayed(navigateRunnable, 2000);
                    });
        } else {
            handler.postDelayed(navigateRunnable, 2000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the splash cancels the pending jump to home and closes it, so the user does not
        // get the home screen later.
        handler.removeCallbacks(navigateRunnable);
        finish();
    }
}

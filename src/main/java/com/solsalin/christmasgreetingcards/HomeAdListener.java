package com.solsalin.christmasgreetingcards;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Templates-loaded callback for the home screen.
 */
class HomeAdListener implements AdsApplication.TemplateCallback {
    final ActivityHome fragment;

    HomeAdListener(ActivityHome activityHome) {
        this.fragment = activityHome;
    }

    @Override
    public void onTemplatesLoaded() {
        if (!fragment.dataStore.getStringPref("TemplateData13").isEmpty()) {
            // Posted to the main looper because the callback may arrive off the UI thread, and
            // views and fragment transactions must be touched on the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                fragment.cardView.setVisibility(View.VISIBLE);
                fragment.showFragment(R.id.nav_cards);
            });

        }
    }
}

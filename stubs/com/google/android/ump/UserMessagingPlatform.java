// Stand-in for the User Messaging Platform SDK (not served here). Every call answers at once on
// the calling thread: the info update succeeds, a form is always available and loads, and showing
// it dismisses it without error (listener gets null). The status is REQUIRED (2) until a form has
// been dismissed, then OBTAINED (3), kept in the app's SharedPreferences "ump_consent". No network.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class UserMessagingPlatform {
    private static final String PREFS = "ump_consent";
    private static final String KEY_OBTAINED = "consent_obtained";

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        final SharedPreferences prefs = prefs(context);
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 OnConsentInfoUpdateSuccessListener onSuccess,
                                                 OnConsentInfoUpdateFailureListener onFailure) {
                // Ignores params and never fails; the real SDK fetches consent status over the
                // network.
                onSuccess.onConsentInfoUpdateSuccess();
            }

            @Override
            public boolean isConsentFormAvailable() {
                return true;
            }

            @Override
            public int getConsentStatus() {
                return prefs.getBoolean(KEY_OBTAINED, false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            }
        };
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        final SharedPreferences prefs = prefs(context);
        onSuccess.onConsentFormLoadSuccess(new ConsentForm() {
            @Override
            public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
                Log.i("UserMessagingPlatform", "stand-in consent form shown and dismissed");
                // Showing alone yields OBTAINED here, unlike the real form.
                prefs.edit().putBoolean(KEY_OBTAINED, true).apply();
                onDismissed.onConsentFormDismissed(null);
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}

package app.support;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public abstract class ConsentManager {
    public interface ConsentFormListener {
        void onConsentFormDismissed();
    }

    /**
     * onComplete runs exactly once on every path: form shown and dismissed, form not needed, form
     * load failure, or consent info error. A null onComplete is allowed.
     */
    public static void requestConsent(Activity activity, boolean forReconsent, Runnable onComplete) {
        // Set tag for underage of consent
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> {
                    // Consent info updated
                    if (consentInformation.isConsentFormAvailable()) {
                        // Show the form when reconsent is requested or consent is required
                        if (forReconsent || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            UserMessagingPlatform.loadConsentForm(activity, consentForm -> {
                                // Form available
                                consentForm.show(activity, consentFormError -> {
                                    // Consent form dismissed, with or without an error
                                    if (onComplete != null) onComplete.run();
                                });
                            }, formLoadError -> {
                                // Form failed to load
                                Log.e("ConsentManager", "Failed to load consent form: " + formLoadError.getMessage());
                                if (onComplete != null) onComplete.run();
                            });
                        } else if (onComplete != null) {
                            onComplete.run();
                        }
                    } else if (onComplete != null) {
                        // Consent form not available but update successful
                        onComplete.run();
                    }
                },
                formLoadError -> {
                    Log.e("ConsentManager", "Consent info error: " + formLoadError.getMessage());
                    if (onComplete != null) onComplete.run();
                });
    }


    /**
     * Determines if the user may need to provide consent before using the app.
     *
     * @param context The application or activity context
     * @return true unless the consent status is NOT_REQUIRED
     */
    public static boolean isConsentRequired(Context context) {
        // UNKNOWN and OBTAINED also count as required here. Only NOT_REQUIRED returns false.
        return UserMessagingPlatform.getConsentInformation(context).getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED;
    }

    /**
     * Loads and shows the consent form.
     * <p>
     * When the form is dismissed without an error, this method calls
     * `onConsentFormDismissed()` - but only if the activity implements
     * `ConsentFormListener`.
     *
     * @param activity The activity from which the consent form should be displayed
     */
    public static void showPrivacyOptionsForm(Activity activity) {
        // A load failure is only logged, and a dismissal with an error notifies nobody.
        UserMessagingPlatform.loadConsentForm(activity, consentForm -> {
                    consentForm.show(activity, error -> {
                        if (error == null) {
                            // Only call back if the activity cares about consent form updates
                            if (activity instanceof ConsentManager.ConsentFormListener) {
                                ((ConsentManager.ConsentFormListener) activity).onConsentFormDismissed();
                            }
                        }
                    });
                },
                error -> Log.e("ConsentManager", "Failed to load consent form: " + error.getMessage()));
    }
}

package app.support;

import T2.ConsentInformation;
import T2.ConsentRequestParameters;
import T2.UserMessagingPlatform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public abstract class ConsentManager {
    public interface ConsentFormListener {
        void onConsentFormDismissed();
    }

    public static void requestConsent(Activity activity, boolean forReconsent, Runnable onComplete) {
        // Set tag for underage of consent
        ConsentRequestParameters params = new ConsentRequestParameters.ConsentRequestParametersBuilder()
                .b(false)
                .a();

        ConsentInformation consentInformation = UserMessagingPlatform.a(activity);
        consentInformation.b(activity, params,
                () -> {
                    // Consent info updated
                    if (consentInformation.a()) {
                        // Show the form when reconsent is requested or consent status is 2 (required)
                        if (forReconsent || consentInformation.c() == 2) {
                            UserMessagingPlatform.b(activity, consentForm -> {
                                // Form available
                                consentForm.a(activity, consentFormError -> {
                                    // Consent form dismissed
                                    if (consentFormError == null) {
                                        if (onComplete != null) onComplete.run();
                                    }
                                });
                            }, formLoadError -> {
                                // Form failed to load
                                Log.e("ConsentManager", "Failed to load consent form: " + formLoadError.a());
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
                    Log.e("ConsentManager", "Consent info error: " + formLoadError.a());
                    if (onComplete != null) onComplete.run();
                });
    }


    /**
     * Determines if the user may need to provide consent before using the app.
     *
     * @param context The application or activity context
     * @return true unless the consent status is 1 (not required)
     */
    public static boolean isConsentRequired(Context context) {
        return UserMessagingPlatform.a(context).c() != 1;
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
        UserMessagingPlatform.b(activity, consentForm -> {
                    consentForm.a(activity, error -> {
                        if (error == null) {
                            // Only call back if the activity cares about consent form updates
                            if (activity instanceof ConsentManager.ConsentFormListener) {
                                ((ConsentManager.ConsentFormListener) activity).onConsentFormDismissed();
                            }
                        }
                    });
                },
                error -> Log.e("ConsentManager", "Failed to load consent form: " + error.a()));
    }
}

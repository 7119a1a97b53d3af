/*
 * Decides on each launch whether to ask the user to rate the app, using a launch count and
 * first-launch time kept in the "apprater" preferences. Results are reported only through a static
 * listener, so setListener must be called before checkLaunch or no callback happens.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

public class RatePrompt {
    private static RatePromptListener listener;

    public static void checkLaunch(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the "dontshowagain" flag is set the method returns early, so launches are no longer
        // counted.
        if (prefs.getBoolean("dontshowagain", false)) {
            if (listener != null) listener.onDeclined();
            return;
        }

        final SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Prompt after at least 3 launches, once 3 ms have passed since the first launch
        if (launch_count >= 3) {
            if (System.currentTimeMillis() >= date_firstLaunch + 3) {
                // The listener gets the uncommitted editor; values it puts before returning are
                // saved by the apply call below together with the launch count.
                showPrompt(context, editor);
            } else if (listener != null) {
                listener.onDeclined();
            }
        } else {
            if (listener != null) listener.onDeclined();
        }

        editor.apply();
    }


    private static void showPrompt(final Context context, final SharedPreferences.Editor editor) {
        if(listener != null) {
            listener.onShouldRate(editor);
        }
    }


    /**
     * An instance method writing a static field, so a listener set through any instance applies to
     * every checkLaunch call.
     */
    public void setListener(RatePromptListener listener) {
        RatePrompt.listener = listener;
    }

    public interface RatePromptListener {

        void onShouldRate(SharedPreferences.Editor editor);

        void onDeclined();
    }

}

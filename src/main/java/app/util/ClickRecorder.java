package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Records a click on a cross-promotion (banner, dialog, "more apps" grid, ad card): one counter per
 * promoted package in the preference file "promo_clicks". Recording never throws, so a broken
 * promotion entry cannot stop the click that opened the store.
 */
public class ClickRecorder {

    private final Activity activity;

    public ClickRecorder(Activity activity) {
        this.activity = activity;
    }

    public void recordClick(String ownPackage, String targetPackage) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("promo_clicks", Context.MODE_PRIVATE);
            String key = String.valueOf(targetPackage);
            int clicks = prefs.getInt(key, 0) + 1;
            prefs.edit().putInt(key, clicks).apply();
            Log.d("ClickRecorder", ownPackage + " -> " + key + ": " + clicks);
        } catch (Exception e) {
            Log.e("ClickRecorder", "click not recorded: " + e);
        }
    }
}

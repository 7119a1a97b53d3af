/*
 * Opens the first gallery card in the editor four times, each time running its whole lifecycle and
 * letting the looper run two seconds, then reads the "apprater" preferences.
 */
package com.solsalin.christmasgreetingcards;

import static com.solsalin.christmasgreetingcards.AppStartTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * From the third editor launch the app asks Play's review library for the review flow; without the
 * Play Store the request fails, nothing is shown, and the prompt is not offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    @Test
    public void thirdEditorLaunchAsksForAReviewOnce() throws Exception {
        ConfigHost.start();
        Activity home = AppLauncher.start();
        Nav.select(home, R.id.nav_gallery);
        RecyclerView row = ((RecyclerView) shown(home).getView().findViewById(R.id.recycler))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardsRow);
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = Nav.next();
        SharedPreferences rater = home.getSharedPreferences("apprater", 0);

        for (int launch = 1; launch <= 4; launch++) {
            Robolectric.buildActivity(ActivityEdit.class, edit).setup().pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Trace: launches 1, 2, 3, 4 give counts 1, 2, 3, 3, because counting stops once the
            // prompt has been offered.
            assertEquals(Math.min(launch, 3), rater.getLong("launch_count", 0));
            // The flag reads false, false, true, true.
            assertEquals(launch >= 3, rater.getBoolean("dontshowagain", false));
        }
    }
}

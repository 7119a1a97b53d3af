/*
 * Starts home through AppLauncher, mostly with the config host serving, and drives the navigation
 * drawer, the header card and back handling. Each test checks the fragment shown, the title, the
 * dialogs and the intents started. Link entries are read through started, which flattens the next
 * started intent into an action, data and package string, the same form view builds for the
 * expected side, so a missing package compares as the text null. The back helper clears the dialog
 * record first, so a back press that shows no dialog yields null.
 */
package com.solsalin.christmasgreetingcards;

import static com.solsalin.christmasgreetingcards.AppStartTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.AppGridDialog;
import app.fragment.CardListFragment;
import app.fragment.ColorPickerFragment;
import app.fragment.SavedCardsFragment;
import app.fragment.TemplateFragment;

/** The home drawer's screens, the header toggle, its link entries, privacy options and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    @Test
    public void drawerScreensAndHeaderToggle() throws Exception {
        ConfigHost.start();
        Activity home = AppLauncher.start();
        View header = home.findViewById(R.id.mainCard);

        // Gallery shows the card list; each header click switches between the card list and
        // templates, and the title follows.
        Nav.select(home, R.id.nav_gallery);
        assertTrue(shown(home) instanceof CardListFragment);
        assertEquals("Greeting Cards", home.getTitle().toString());
        header.performClick();
        Nav.idle();
        assertTrue(shown(home) instanceof TemplateFragment);
        assertEquals("Templates", home.getTitle().toString());
        header.performClick();
        Nav.idle();
        assertTrue(shown(home) instanceof CardListFragment);

        // The colour screen also hides the header card.
        Nav.select(home, R.id.nav_color_picker);
        assertTrue(shown(home) instanceof ColorPickerFragment);
        assertEquals("Color Card", home.getTitle().toString());
        assertEquals(View.GONE, header.getVisibility());

        Nav.select(home, R.id.nav_saved_cards);
        assertTrue(shown(home) instanceof SavedCardsFragment);
        assertEquals("Saved Cards", home.getTitle().toString());
    }

    @Test
    public void linkEntriesOpenTheirPages() throws Exception {
        ConfigHost.start();
        Activity home = AppLauncher.start();

        // Each entry is checked by the intent it starts: action, URI and target package, with null
        // where no package is set.
        assertEquals(view("https://play.google.com/store/apps/developer?id=Example+Developer", null), link(home, R.id.nav_feedback));
        assertEquals(view("market://details?id=com.solsalin.christmasgreetingcards", null), link(home, R.id.nav_app));
        assertEquals(view("fb://facewebmodal/f?href=https://www.facebook.com/example.page", "com.facebook.katana"), link(home, R.id.nav_fb));
        assertEquals(view("https://instagram.com/_u/christmascards.example", "com.instagram.android"), link(home, R.id.nav_instagram));
        assertEquals(view("https://play.google.com/store/apps/details?id=com.example.app", null), link(home, R.id.nav_share));
    }

    @Test
    public void withoutTheAppsLinksOpenInTheBrowserOrNowhere() throws Exception {
        ConfigHost.start();
        Activity home = AppLauncher.start();
        // With checkActivities on, Robolectric starts only intents that some activity resolves, so
        // with no app or browser present the feedback entry starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        assertNull(link(home, R.id.nav_feedback));

        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // Registers a browser that takes https VIEW intents; the app, Facebook and Instagram
        // entries then fall back to https pages with no package set.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertEquals(view("https://play.google.com/store/apps/details?id=com.solsalin.christmasgreetingcards", null), link(home, R.id.nav_app));
        assertEquals(view("https://www.facebook.com/example.page", null), link(home, R.id.nav_fb));
        assertEquals(view("https://instagram.com/christmascards.example", null), link(home, R.id.nav_instagram));
    }

    @Test
    public void privacyOptionsShowTheConsentFormThenRestartTheAds() throws Exception {
        ConfigHost.start();
        Activity home = AppLauncher.start();
        ViewGroup banner = home.findViewById(R.id.adView);
        View before = banner.getChildAt(0);
        assertTrue(before instanceof AdView);
        assertTrue(AppStartTest.drawer(home).findItem(R.id.nav_privacy).isVisible());

        // Selecting privacy options must put a new AdView in the banner in place of the first one.
        Nav.select(home, R.id.nav_privacy);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertNotSame(before, banner.getChildAt(0));
    }

    @Test
    public void offlineTheDrawerHidesPrivacyOptionsShareAndInstagram() throws Exception {
        ConfigHost.unreachable();
        // Config host unreachable and no active network: the privacy, share and Instagram entries
        // are hidden while Facebook stays.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setDefaultNetworkActive(false);
        Menu drawer = AppStartTest.drawer(AppLauncher.start());

        assertFalse(drawer.findItem(R.id.nav_privacy).isVisible());
        assertFalse(drawer.findItem(R.id.nav_share).isVisible());
        assertFalse(drawer.findItem(R.id.nav_instagram).isVisible());
        assertTrue(drawer.findItem(R.id.nav_fb).isVisible());
    }

    @Test
    public void backShowsTheMoreAppsDialogWhoseAppsOpenAndWhoseCancelLeaves() throws Exception {
        ConfigHost.start();
        Activity home = AppLauncher.start();
        View banner = home.findViewById(R.id.adView);

        // With promotions served, back shows the app grid, and the banner is hidden while it is
        // up.
        Dialog dialog = back(home);
        assertTrue(dialog instanceof AppGridDialog);
        assertEquals(View.GONE, banner.getVisibility());
        ((RecyclerView) dialog.findViewById(R.id.appList)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping the app at position 1 opens its store page and records one click under its
        // package in promo_clicks.
        assertEquals(view("https://play.google.com/store/apps/details?id=com.example.holidaystickers", null), started());
        assertEquals(1, home.getSharedPreferences("promo_clicks", 0).getInt("com.example.holidaystickers", 0));
        // Confirm only closes the grid and brings the banner back; home keeps running.
        dialog.findViewById(R.id.gridConfirmButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(home.isFinishing());

        // A second back shows the grid again, and its cancel button finishes home.
        back(home).findViewById(R.id.gridCancelButton).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutMoreAppsBackAsksToExit() throws Exception {
        Nav.serveWithoutPromotions();
        Activity home = AppLauncher.start();

        // Served without promotions, back shows an AlertDialog with the exit message, and OK
        // finishes home.
        AlertDialog dialog = (AlertDialog) back(home);
        assertEquals(home.getString(R.string.exitmsg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Nav.idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backClosesTheDrawerAndReturnsFromOtherScreensToTheCards() throws Exception {
        ConfigHost.start();
        Activity home = AppLauncher.start();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);

        drawer.openDrawer(GravityCompat.START, false);
        // Back with the drawer open closes it and shows no dialog.
        assertNull(back(home));
        for (int frame = 0; frame < 60; frame++) { // the frames that run the closing slide
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // After 60 frames of 16 ms, about 960 ms, the slide must have ended with the drawer
        // closed.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        Nav.select(home, R.id.nav_color_picker);
        // From the colour screen, back returns to templates without a dialog.
        assertNull(back(home));
        assertTrue(shown(home) instanceof TemplateFragment);
        assertEquals("Templates", home.getTitle().toString());
    }

    private static Dialog back(Activity home) {
        // Clears the recorded dialogs, so getLatestDialog is null when the back press shows none.
        ShadowDialog.reset();
        ((FragmentActivity) home).getOnBackPressedDispatcher().onBackPressed();
        Nav.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String link(Activity home, int item) {
        // Selects the drawer entry, then describes the intent it started, or gives null.
        Nav.select(home, item);
        return started();
    }

    private static String started() {
        Intent started = Nav.next();
        // Null when nothing started; otherwise the action, the data string and the package
        // separated by spaces, such as android.intent.action.VIEW, a URL and null.
        return started == null ? null : started.getAction() + " " + started.getDataString() + " " + started.getPackage();
    }

    private static String view(String url, String pkg) {
        // Expected form for started: a null package prints as null, matching an intent with no
        // package set.
        return Intent.ACTION_VIEW + " " + url + " " + pkg;
    }
}

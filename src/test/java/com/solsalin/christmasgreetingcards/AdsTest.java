/*
 * Robolectric tests that drive the home screen and the collage through simulated time. drawer
 * fires a navigation item and idles the looper. later advances the main looper clock by whole
 * seconds. interstitialsShown counts log lines tagged InterstitialAd that contain "shown".
 * assertOpened consumes the next started activity and checks both the store intent and the
 * per-package click counter. The other helpers (home, open, photo, idle, pixel, waitFor) are
 * static imports from CollageSteps.
 */
package com.solsalin.christmasgreetingcards;

import static com.solsalin.christmasgreetingcards.CollageSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.config.AppPromotionConfig;
import app.dialog.AppGridDialog;
import app.dialog.AppPromoDialog;
import app.dialog.ImageAdDialog;
import app.support.AppUtils;

/** Banners, interstitials gated by the interval, the in-house dialogs and the more-apps grid. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The package ids that the promotion links and the click counter are checked against.
     */
    static final String SNOW = "com.example.snowglobe", STICKERS = "com.example.holidaystickers";

    @Test
    public void interstitialsWaitForTheIntervalAfterStartAndBetweenAds() throws Exception {
        ConfigHost.start();
        Activity home = AppLauncher.start(); // home asks for its interstitial as it opens
        drawer(home, R.id.nav_gallery);
        assertEquals(0, interstitialsShown());

        later(30);
        drawer(home, R.id.nav_gallery);
        assertEquals(1, interstitialsShown());
        drawer(home, R.id.nav_gallery);
        assertEquals(1, interstitialsShown());
        later(30);
        drawer(home, R.id.nav_gallery);
        assertEquals(2, interstitialsShown());
    }

    @Test
    public void homeShowsTheMobileAdsBannerAndTheCollageRotatesInHouseBanners() throws Exception {
        Activity home = home();
        // The first child of home's banner slot must be a Mobile Ads AdView.
        assertTrue(((ViewGroup) home.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);

        ActivityCollage collage = open(home, photo(0xFFFF0000), photo(0xFF0000FF));
        ImageView banner = (ImageView) ((ViewGroup) collage.findViewById(R.id.banner_container)).getChildAt(0);
        assertShows(banner, "Promo/banner1.png");
        banner.performClick();
        assertOpened(SNOW);
        // After 10 s the collage banner shows the second promotion, and that banner's click must
        // open the other app.
        later(10);
        assertShows(banner, "Promo/banner2.png");
        banner.performClick();
        assertOpened(STICKERS);
    }

    @Test
    public void offlineThePromoDialogTakesTheInterstitialSlotAndItsButtonOpensTheApp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the default network inactive, the app treats the device as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setDefaultNetworkActive(false);
        Activity home = home();
        drawer(home, R.id.nav_gallery);
        // Within the interval after start, no dialog may take the interstitial slot.
        assertNull(ShadowDialog.getLatestDialog());

        later(30);
        drawer(home, R.id.nav_gallery);
        AppPromoDialog promo = (AppPromoDialog) ShadowDialog.getLatestDialog();
        assertEquals("Holiday Sticker Book", text(promo.findViewById(R.id.promoTitle)));
        assertEquals("Cancel", text(promo.findViewById(R.id.promoCancelButton)));
        promo.findViewById(R.id.promoActionButton).performClick();
        assertFalse(promo.isShowing());
        // The store page is opened only after the main looper runs on, so a second passes before
        // the intent is checked.
        later(1);
        assertOpened(STICKERS);
    }

    /** The app as after an earlier download of a screen config that gives "cards" the image dialog. */
    public static class CachedConfigApp extends AdsApplication {
        /**
         * Package-private hook so DelayedInterstitialApp can swap the interstitial settings while
         * reusing onCreate.
         */
        String interstitial() {
            return "\"InterstitialType\":\"in_house_dialog\",\"Loading\":0";
        }

        @Override
        public void onCreate() {
            // Written before super.onCreate so the application finds this cached screen config
            // when it starts.
            new AppUtils(this).putStringPref("AdsData13", "[{\"ScreenName\":\"cards\",\"BannerType\":\"no_ads\","
                    + interstitial() + "}]");
            super.onCreate();
        }
    }

    @Test
    @Config(application = CachedConfigApp.class)
    public void theImageDialogShowsThePromotionAndATapOpensIt() throws Exception {
        Activity home = home();
        later(30);
        drawer(home, R.id.nav_gallery);
        ImageAdDialog dialog = (ImageAdDialog) ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(R.id.adImage);
        assertShows(image, "Promo/dialog1.png");
        image.performClick();
        assertOpened(SNOW);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theImageDialogShowsEveryPromotionInTurnAndOnlyOneAtATime() throws Exception {
        Activity home = home();
        AdsApplication app = (AdsApplication) home.getApplication();
        // The bundled promotions, read through the same asset reader the app uses.
        List<AppPromotionConfig> promotions = new Gson().fromJson(app.readAssetFile("CustomAdsData.json"),
                new TypeToken<List<AppPromotionConfig>>() {}.getType());
        ImageAdDialog ads = new ImageAdDialog(app, new ArrayList<>(promotions));
        int before = ShadowDialog.getShownDialogs().size();
        Set<String> opened = new HashSet<>();
        // showAd is called twice per round; 20 shown dialogs for 20 rounds proves the second call
        // adds none while one is showing. Two distinct opened URLs prove both promotions come up
        // in turn.
        for (int i = 0; i < 20; i++) {
            ads.showAd(home);
            ads.showAd(home);
            ((ImageAdDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.adImage).performClick();
            opened.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        }
        assertEquals(20, ShadowDialog.getShownDialogs().size() - before);
        assertEquals(2, opened.size());
    }

    /** The app as after an earlier download of a screen config that gives "cards" an interstitial after a 2 s wait. */
    public static class DelayedInterstitialApp extends CachedConfigApp {
        @Override
        String interstitial() {
            // An AdMob interstitial preceded by a 2 s loading wait.
            return "\"InterstitialType\":\"admob\",\"Loading\":2";
        }
    }

    @Test
    @Config(application = DelayedInterstitialApp.class)
    public void leavingTheAppDuringTheWaitShowsNoInterstitial() throws Exception {
        Activity home = home();
        later(30);
        drawer(home, R.id.nav_gallery);
        ((ActivityHome) home).getOnBackPressedDispatcher().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.gridCancelButton).performClick();
        later(3);
        assertEquals(0, interstitialsShown());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOnHomeOffersMoreAppsAndCancelLeaves() throws Exception {
        Activity home = home();
        ((ActivityHome) home).getOnBackPressedDispatcher().onBackPressed();
        AppGridDialog grid = (AppGridDialog) ShadowDialog.getLatestDialog();
        RecyclerView apps = grid.findViewById(R.id.appList);
        idle();
        // The looper is idled first so the grid has laid out its two app rows.
        assertEquals(2, apps.getChildCount());
        assertEquals("Holiday Sticker Book", text(apps.getChildAt(1).findViewById(R.id.appName)));
        apps.getChildAt(1).findViewById(R.id.appButton).performClick();
        assertOpened(STICKERS);

        grid.findViewById(R.id.gridCancelButton).performClick();
        assertTrue(home.isFinishing());
    }

    static void drawer(Activity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static void later(int seconds) {
        // idleFor moves the main looper clock forward and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static long interstitialsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").stream().filter(l -> l.msg.contains("shown")).count();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /** The store page of that app was opened and the click recorded for it. */
    static void assertOpened(String pkg) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls check
        // consecutive launches.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().endsWith("id=" + pkg));
        // The click count must be exactly 1, so each test may click a given package only once.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("promo_clicks", 0).getInt(pkg, 0));
    }

    static void assertShows(ImageView view, String asset) throws Exception {
        // The reference colour is the asset's pixel at (10, 10). waitFor holds until the view
        // shows it, and the final check compares hex strings so a failure prints readable colours.
        int expected = BitmapFactory.decodeStream(view.getContext().getAssets().open(asset)).getPixel(10, 10);
        waitFor(() -> pixel(view) == expected);
        assertEquals(Integer.toHexString(expected), Integer.toHexString(pixel(view)));
    }
}

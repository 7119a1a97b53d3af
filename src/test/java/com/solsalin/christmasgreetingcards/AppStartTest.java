/*
 * Robolectric tests of the start flow through AppLauncher.start. Online, ConfigHost serves the
 * remote config; the test checks the cached preferences, the template fragment and the visible
 * cards item. Offline, nothing is cached and the gallery fragment is shown with the cards item
 * hidden. The last test caches templates after an offline start and fires the template callback
 * from another thread, then checks that home switches to templates. shown and drawer read the
 * current fragment and the navigation menu.
 */
package com.solsalin.christmasgreetingcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

import app.fragment.CardListFragment;
import app.fragment.TemplateFragment;
import app.support.AppUtils;

/** Start → splash → consent → home, with the remote config fetched and cached, or the bundled one offline. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startFetchesAndCachesTheRemoteConfigAndShowsTemplates() throws Exception {
        ConfigHost.start();
        Activity home = AppLauncher.start();
        AppUtils prefs = new AppUtils(home);

        assertTrue(home instanceof ActivityHome);
        assertEquals(3, UserMessagingPlatform.getConsentInformation(home).getConsentStatus());
        // The fetched template and card JSON must both be stored in preferences, along with
        // template version 1.
        assertFalse(prefs.getStringPref("TemplateData13").isEmpty());
        assertFalse(prefs.getStringPref("CardsData13").isEmpty());
        assertEquals(1, prefs.getIntPref("TemplateVersion13"));
        assertTrue(shown(home) instanceof TemplateFragment);
        assertTrue(drawer(home).findItem(R.id.nav_cards).isVisible());
    }

    @Test
    public void offlineStartUsesTheBundledConfig() throws Exception {
        ConfigHost.unreachable();
        Activity home = AppLauncher.start();

        // Offline start stores no template JSON, so home falls back to the gallery, hides the
        // cards item and takes the gallery title.
        assertTrue(new AppUtils(home).getStringPref("TemplateData13").isEmpty());
        assertTrue(shown(home) instanceof CardListFragment);
        assertFalse(drawer(home).findItem(R.id.nav_cards).isVisible());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nav_menu_gallery),
                home.getTitle().toString());
    }

    @Test
    public void templatesArrivingOffTheMainThreadAfterAnOfflineStartShowTheCards() throws Exception {
        ConfigHost.unreachable();
        ActivityHome home = (ActivityHome) AppLauncher.start();
        // The stub file is put in the cache as though the template JSON had just been downloaded.
        new AppUtils(home).putStringPref("TemplateData13", Files.readString(Path.of("stubs/cdn/TemplateData.json")));
        // onTemplatesLoaded runs on a separate thread as a network callback would; after join,
        // idling the main looper runs any work it posted there.
        Thread network = new Thread(new HomeAdListener(home)::onTemplatesLoaded);
        network.start();
        network.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, home.findViewById(R.id.mainCard).getVisibility());
        assertTrue(shown(home) instanceof TemplateFragment);
    }

    static Fragment shown(Activity home) {
        // The fragment currently held by the content container is the one on screen.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    static Menu drawer(Activity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }
}

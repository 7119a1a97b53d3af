/*
 * Drives the app from its home lists into one category screen and checks what that screen lists
 * and where its items lead, against the local config host that ConfigHost serves. Each test
 * launches home, clicks a list row, and then builds the category activity from the intent that
 * click started, through the open helper. A card or template click must start ActivityEdit with
 * extras naming its source. An ad click must start a view intent for its store page and raise that
 * package's count in promo_clicks to one. Offline, a template click starts nothing and shows a
 * toast.
 */
package com.solsalin.christmasgreetingcards;

import static com.solsalin.christmasgreetingcards.AppStartTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home lists → one category's screen → a card opens the editor, an ad opens its link and is counted. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {

    @Test
    public void templateCategoryListsItsTemplatesWhichOpenTheEditorOrTheAdLink() throws Exception {
        ConfigHost.start();
        Activity home = AppLauncher.start();
        click(list(shown(home).getView()), 1, R.id.btn_more);
        Activity templates = open(ActivityTemplates.class);

        assertEquals("New Year Templates", templates.getTitle().toString());
        RecyclerView grid = templates.findViewById(R.id.recyclerView);
        // The served data gives this category two items: a template at position 0 and an ad at
        // position 1, which the two clicks below rely on.
        assertEquals(2, grid.getAdapter().getItemCount());
        click(grid, 0, R.id.container);
        Intent edit = Nav.next();
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        // The "TEMPLATES" source tells the editor to load a template, and the id and zip address
        // it gets come from the served config.
        assertEquals("TEMPLATES", edit.getStringExtra("IMAGE"));
        assertEquals("t3", edit.getStringExtra("TEMPLATEID"));
        assertEquals("http://127.0.0.1:8765/templates/t3.zip", edit.getStringExtra("CARDURL"));

        click(grid, 1, R.id.container);
        assertAdOpened("com.example.holidaystickers", templates);
    }

    @Test
    public void cardCategoryListsItsCardsWhichOpenTheEditorOrTheAdLink() throws Exception {
        ConfigHost.start();
        Activity home = AppLauncher.start();
        Nav.select(home, R.id.nav_gallery);
        click(list(shown(home).getView()), 1, R.id.expandIcon);
        Activity cards = open(ActivityCards.class);

        assertEquals("New Year", cards.getTitle().toString());
        RecyclerView grid = cards.findViewById(R.id.rv_new);
        // Three items: two cards, then an ad at position 2.
        assertEquals(3, grid.getAdapter().getItemCount());
        click(grid, 1, R.id.layoutCard);
        Intent edit = Nav.next();
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("ASSETS", edit.getStringExtra("IMAGE"));
        // The editor's indices are not the clicked adapter positions: home row 1 and grid item 1
        // arrive as categoryPosition 2 and position 2.
        assertEquals(2, edit.getIntExtra("categoryPosition", 0));
        assertEquals(2, edit.getIntExtra("position", 0));

        click(grid, 2, R.id.layoutCard);
        assertAdOpened("com.example.snowglobe", cards);
    }

    @Test
    public void offlineATemplateDoesNotOpenTheEditor() throws Exception {
        ConfigHost.start();
        Activity home = AppLauncher.start();
        click(list(shown(home).getView()), 0, R.id.tv_title);
        Activity templates = open(ActivityTemplates.class);
        // The network is switched off only after the screen is built, so the list still loaded but
        // the click finds no active network.
        shadowOf((ConnectivityManager) templates.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);

        click(templates.findViewById(R.id.recyclerView), 0, R.id.container);
        // No next intent means the click started no screen.
        assertNull(Nav.next());
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
    }

    private static RecyclerView list(View fragmentView) {
        return fragmentView.findViewById(R.id.recycler);
    }

    /**
     * findViewHolderForAdapterPosition gives null for rows not laid out, so only visible positions
     * work; idling afterwards lets posted work run before the started intent is read.
     */
    private static void click(RecyclerView list, int position, int viewId) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        Nav.idle();
    }

    /**
     * Builds the screen from the very intent that was started, so its extras reach it exactly as
     * the click set them.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        Intent intent = Nav.next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Nav.idle();
        return activity;
    }

    private static void assertAdOpened(String pkg, Activity screen) {
        Intent view = Nav.next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, view.getDataString());
        // A count of exactly 1 holds because each Robolectric test starts with empty preferences,
        // and this is the only ad click for the package.
        assertEquals(1, screen.getSharedPreferences("promo_clicks", Context.MODE_PRIVATE).getInt(pkg, 0));
    }
}

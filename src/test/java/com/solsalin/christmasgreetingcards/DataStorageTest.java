/*
 * Checks what the app keeps on disk: the CardListStore of saved cards, FileCache, template text
 * built by GreetingCardData, AppUtils.unzip for template zips, and the config fetch that stores
 * data and versions per key. A process restart is imitated by clearing the static stores map and
 * the FileCache instance through reflection. This runs before every store() call and after every
 * test, so each read comes from disk rather than memory. Config checks run against the local
 * ConfigHost and pump the main looper while they wait for its callbacks.
 */
package com.solsalin.christmasgreetingcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.solsalin.christmasgreetingcards.data.CardListStore;
import com.solsalin.christmasgreetingcards.data.GreetingCardData;
import com.solsalin.christmasgreetingcards.data.PhotoItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.support.AppUtils;
import app.support.FileCache;
import support.FileUtils;

/** Saved cards on disk, template zips, and the config's version gate. */
@RunWith(RobolectricTestRunner.class)
public class DataStorageTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void savedCardsSurviveARestartAndARemoval() throws Exception {
        CardListStore store = store();
        // The third card reuses the first card's id. It replaces that card in place, so the list
        // keeps two cards, with the first still at index 0 but now holding the text "Merry".
        store.addCard(card("20241201_100000", "old"));
        store.addCard(card("20241201_110000", "kept"));
        store.addCard(card("20241201_100000", "Merry"));
        store.saveCardList();

        ArrayList<PhotoItem> cards = store().getCardList();
        assertEquals(2, cards.size());
        assertEquals("20241201_100000", cards.get(0).getCardId());
        GreetingCardData.TextArtEntity text = cards.get(0).getTextartList().get(0);
        assertEquals("Merry", text.getText());
        // Text layout params survive the save and load; the 40 is the left margin that card()
        // sets.
        assertEquals(40, text.getParams().leftMargin);

        // A fresh store removes the card and saves, and each later store() reloads from disk, so
        // the removal must have been written.
        store = store();
        store.removeCardById("20241201_100000");
        store.saveCardList();
        assertNull(store().getCardById("20241201_100000"));
        assertEquals(1, store().getCardList().size());
    }

    @Test
    public void aListThatCannotBeWrittenReportsFalseAndAnImageNeverSavedLoadsAsNull() {
        // A non-empty folder stands where FileCache writes the list, so saveObject must fail; it
        // has to report false rather than throw.
        File blocked = new File(app.getExternalFilesDir(null), "aisPreferece/CardList.txt");
        assertTrue(new File(blocked, "card").mkdirs()); // a folder stands where the list goes
        assertFalse(FileCache.getInstance(app).saveObject("CardList", new ArrayList<PhotoItem>()));
        // Nothing was ever saved under "Background", so the load must give null.
        assertNull(FileCache.getInstance(app).loadObject("Background", Bitmap.class));
    }

    @Test
    public void templateTextKeepsItsOwnFlipAndFreezeFlags() {
        RelativeLayout canvas = new RelativeLayout(app);
        Bitmap card = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // Both passes use opposite flags, flip on with freeze off and then the reverse, so a laid
        // text that swapped or reset either flag fails one pass.
        for (boolean flip : new boolean[]{true, false}) {
            GreetingCardData.TextArtEntity text = GreetingCardData.getDefaultTextArt("Noel");
            text.setFlip(flip);
            text.setFreez(!flip);
            GreetingCardData.TextArtEntity laid = GreetingCardData.getTemplateTextArt(text, "", canvas, card);
            assertEquals(flip, laid.getFlip());
            assertEquals(!flip, laid.isFreez());
        }
    }

    @Test
    public void templateZipUnpacksLowerCasedWhereTheEditorReadsAndNoEntryLeavesTheFolder() throws Exception {
        File dir = app.getExternalCacheDir();
        String id = FileUtils.getTemplateId("http://127.0.0.1:8765/templates/Card7.zip");
        // The entry names mix cases and include folder entries; the asserts below require the
        // unzipped names to be lower case.
        zip(new File(dir, id + ".zip"), "Card7/", "Card7/Card.JSON", "Card7/Stickers/", "Card7/Stickers/Bell.PNG");
        boolean[] done = {false};
        assertTrue(AppUtils.unzip(dir.getPath(), id + ".zip", ok -> done[0] = ok));
        assertTrue(done[0]);
        assertTrue(new File(dir, id + "/card.json").isFile());
        assertTrue(new File(dir, id + "/stickers/bell.png").isFile());
        // A successful unzip deletes its zip.
        assertFalse(new File(dir, id + ".zip").exists());

        // This entry's path leads out of the target folder.
        zip(new File(dir, "evil.zip"), "../x");
        assertFalse(AppUtils.unzip(dir.getPath(), "evil.zip", ok -> done[0] = false));
        // done is still true, so the callback did not run; unzip returned false and nothing was
        // written beside the cache folder.
        assertTrue(done[0]);
        assertFalse(new File(dir.getParentFile(), "x").exists());
    }

    @Test
    public void configFetchStoresDataAndVersionsAndTheSameVersionsDoNotReload() throws Exception {
        ConfigHost.start();
        AppUtils prefs = new AppUtils(app);
        // Each key is stored under two names: the key followed by "Data13" and by "Version13", for
        // example "AdsData13" and "AdsVersion13".
        String[] keys = {"Ads", "CustomAds", "Template", "Cards", "Sticker"};
        fetch(() -> Arrays.stream(keys).noneMatch(key -> prefs.getStringPref(key + "Data13").isEmpty()));
        for (String key : keys) assertEquals(key, 1, prefs.getIntPref(key + "Version13"));

        // The data is replaced with a marker and the user-name preference is cleared, so the
        // second fetch's end shows as that preference being filled. The marker must stay, because
        // the versions served are the same.
        for (String key : keys) prefs.putStringPref(key + "Data13", "cached");
        prefs.putStringPref("UserNameInstagram", "");
        fetch(() -> !prefs.getStringPref("UserNameInstagram").isEmpty());
        for (String key : keys) assertEquals(key, "cached", prefs.getStringPref(key + "Data13"));
    }

    /** The store of saved cards as a freshly started process gets it. */
    private CardListStore store() throws Exception {
        // Clears the static stores first, so getInstance reads the list from disk.
        restart();
        return CardListStore.getInstance(app, "CardList");
    }

    /** Drops the stores kept in static fields, as the end of the process does. */
    @After
    @SuppressWarnings("unchecked")
    public void restart() throws Exception {
        Field stores = CardListStore.class.getDeclaredField("stores");
        stores.setAccessible(true);
        ((Map<String, CardListStore>) stores.get(null)).clear();
        Field cache = FileCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /**
     * Builds a card with one text art whose layout params are 120 by 60 with a left margin of 40,
     * so a save and load can be checked by that margin.
     */
    private static PhotoItem card(String id, String words) {
        GreetingCardData.TextArtEntity text = GreetingCardData.getDefaultTextArt(words);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(120, 60);
        params.leftMargin = 40;
        text.setParams(params);
        PhotoItem card = new PhotoItem();
        card.setCardId(id);
        card.setCardBitmap("assets://Cards/c1_1.png");
        card.setClipartList(new ArrayList<>());
        card.setTextartList(new ArrayList<>(List.of(text)));
        card.setChildViewList(new ArrayList<>());
        return card;
    }

    /**
     * Names ending in "/" become folder entries with no bytes, and each file entry holds its own
     * name as content.
     */
    private static void zip(File file, String... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) out.write(entry.getBytes());
                out.closeEntry();
            }
        }
    }

    /** Runs AdsApplication.fetchAdConfig and the main looper until done, then a little longer for any further loads. */
    private void fetch(BooleanSupplier done) throws Exception {
        ((AdsApplication) app).fetchAdConfig();
        // Runs up to 200 rounds of 25 ms, about five seconds; once done holds, 20 more rounds,
        // about half a second, let later loads triggered by the fetch finish before the asserts.
        for (int i = 0, more = 20; i < 200 && more > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            if (done.getAsBoolean()) more--;
        }
        assertTrue(done.getAsBoolean());
    }
}

/*
 * Checks the editor's save and share menu actions and the saved-cards list against files under
 * filesDir/Saved_Cards/<cardId>, the CardListStore named "CardList" and the content resolver's
 * recorded inserts. Most tests open a template editor, click a menu item, and then call saved().
 * saved() takes a folder name under Saved_Cards as the card id and polls the store until it holds
 * that id. savedCardsScreen() starts the app afresh, opens the saved-cards drawer entry and waits
 * until the list has a row.
 */
package com.solsalin.christmasgreetingcards;

import static com.solsalin.christmasgreetingcards.EditorFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsalin.christmasgreetingcards.customimageview.ZoomImageView;
import com.solsalin.christmasgreetingcards.customview.TextArtView;
import com.solsalin.christmasgreetingcards.data.CardListStore;
import com.solsalin.christmasgreetingcards.data.PhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import clipart.ClipArtView;

/** Saving and sharing a card, and the saved-cards screen: listed, reopened, deleted. */
@RunWith(RobolectricTestRunner.class)
public class SavedCardsTest {

    @Test
    public void saveWritesTheCardImageItsLayersAndAGalleryCopy() throws Exception {
        ActivityEdit edit = openTemplate().get();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        PhotoItem card = saved(edit);
        File folder = new File(edit.getFilesDir(), "Saved_Cards/" + card.getCardId());
        // The first recorded insert is the gallery copy checked at 349 and 350.
        ShadowContentResolver.InsertStatement insert = shadowOf(edit.getContentResolver()).getInsertStatements().get(0);

        // The thumbnail is as wide as the canvas, so it is rendered at the canvas's size.
        assertEquals(edit.findViewById(R.id.canvasLayout).getWidth(), BitmapFactory.decodeFile(card.getThumbBitmap()).getWidth());
        // the template sticker is copied into the card's folder, so the card outlives the cache
        assertTrue(card.getClipartList().get(0).getUrl().startsWith("file://" + folder + "/Stickers/"));
        assertEquals("Merry Christmas", card.getTextartList().get(0).getText());
        // One child view entry is expected, the template's photo slot.
        assertEquals(1, card.getChildViewList().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("image/png", insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(edit.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheCardImageThroughTheFileProvider() throws Exception {
        ActivityEdit edit = openTemplate().get();
        shadowOf(edit).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);

        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("com.solsalin.christmasgreetingcards.fileprovider", image.getAuthority());
        // Opening the URI through the resolver shows the FileProvider serves the file; its height
        // matches the canvas, like the saved image's width at 344.
        try (InputStream in = edit.getContentResolver().openInputStream(image)) {
            assertEquals(edit.findViewById(R.id.canvasLayout).getHeight(), BitmapFactory.decodeStream(in).getHeight());
        }
    }

    @Test
    public void savedCardIsListedAndReopensWithItsLayersAndPhoto() throws Exception {
        ActivityController<ActivityEdit> editor = openTemplate();
        ActivityEdit edit = editor.get();
        // The first ZoomImageView in the image layer is the slot that takes the picked photo.
        ZoomImageView slot = children(edit.findViewById(R.id.imageLayer), ZoomImageView.class).get(0);
        tap(slot);
        pickAndCrop(edit, photo(400, 100));
        shadowOf(edit).clickMenuItem(R.id.action_save);
        PhotoItem card = saved(edit);
        editor.pause().stop().destroy(); // drops its cropped images

        RecyclerView list = savedCardsScreen();
        // Tapping the row's container reopens the card in a new editor, which carries its id as
        // CARD_ID.
        list.getChildAt(0).findViewById(R.id.container).performClick();
        ActivityEdit reopened = nextEditor().get();
        ViewGroup canvas = reopened.findViewById(R.id.canvasLayout);
        // The reopened editor rebuilds its layers asynchronously, so the slot and its drawable are
        // polled for, not read at once.
        until(() -> children(reopened.findViewById(R.id.imageLayer), ZoomImageView.class).size() == 1);
        ZoomImageView photo = children(reopened.findViewById(R.id.imageLayer), ZoomImageView.class).get(0);
        until(() -> ((ImageView) photo.getChildAt(0)).getDrawable() != null);

        assertEquals(card.getCardId(), reopened.getIntent().getStringExtra("CARD_ID"));
        assertEquals(card.getClipartList().get(0).getUrl(), children(canvas, ClipArtView.class).get(0).getClipArtEntity().getUrl());
        assertEquals("Merry Christmas", children(canvas, TextArtView.class).get(0).getTextArtEntity().getText());
        // the photo, cropped to the slot's shape, was kept with the card
        Bitmap kept = BitmapFactory.decodeFile(Uri.parse(photo.getImageBeanEntity().getUrl()).getPath());
        // Compared as width-to-height ratios within 0.05, so rounding in the crop does not fail
        // the check.
        assertEquals((float) slot.getWidth() / slot.getHeight(), (float) kept.getWidth() / kept.getHeight(), 0.05f);
    }

    @Test
    public void savedCardIsDeletedOnlyAfterConfirmation() throws Exception {
        ActivityEdit edit = openTemplate().get();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        String id = saved(edit).getCardId();
        File folder = new File(edit.getFilesDir(), "Saved_Cards/" + id);
        RecyclerView list = savedCardsScreen();

        list.getChildAt(0).findViewById(R.id.editButton).performClick(); // the delete icon
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(folder.exists());
        list.getChildAt(0).findViewById(R.id.editButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes both the folder and the store entry; both are polled because the
        // deletion is not immediate.
        until(() -> !folder.exists() && store().getCardById(id) == null);
    }

    @Test
    public void colourCardIsSavedWithItsBackgroundAsCardPng() throws Exception {
        ActivityEdit edit = openColour(0);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        PhotoItem card = saved(edit);

        File background = new File(edit.getFilesDir(), "Saved_Cards/" + card.getCardId() + "/card.png");
        Bitmap png = BitmapFactory.decodeFile(background.getPath());
        assertEquals("file://" + background, card.getCardBitmap());
        // The centre pixel of card.png must equal the colour the editor was opened with, read from
        // its COLORCODE extra.
        assertEquals(edit.getIntent().getIntExtra("COLORCODE", 0), png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
    }

    /** The app from its start, the saved cards from the home drawer, once listed. */
    private static RecyclerView savedCardsScreen() throws InterruptedException {
        Activity home = AppLauncher.start();
        drawer(home, R.id.nav_saved_cards);
        RecyclerView list = home.findViewById(R.id.recyclerSaved);
        until(() -> list.getChildCount() > 0);
        return list;
    }

    private static CardListStore store() {
        return CardListStore.getInstance(RuntimeEnvironment.getApplication(), "CardList");
    }

    /** The card the editor just saved, once the list has it (it is stored on a worker thread). */
    private static PhotoItem saved(Activity edit) throws InterruptedException {
        // Takes the first name list() returns, so it assumes the test has saved exactly one card.
        String id = new File(edit.getFilesDir(), "Saved_Cards").list()[0];
        until(() -> store().getCardById(id) != null);
        return store().getCardById(id);
    }
}

/*
 * Drives the card editor through Robolectric as a user would, starting from home with the config
 * host unreachable, mostly from an editor opened by the statically imported open helper. Each test
 * adds content through a tool (text, wording, sticker, photo) and changes it through panels, layer
 * rows or touch drags. It then reads the canvas children, layout margins, the layer list and the
 * undo history back. The photo tests pair the system picker with the uCrop screen through
 * pickAndCrop and read the cropped output from the cache file it leaves. The private helpers below
 * only look views up or build inputs, and keep no state between tests.
 */
package com.solsalin.christmasgreetingcards;

import static com.solsalin.christmasgreetingcards.Editor.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solsalin.christmasgreetingcards.customimageview.ZoomImageView;
import com.solsalin.christmasgreetingcards.customview.TextArtView;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import clipart.ClipArtView;

/** The editor's tools, used as a person would from the card the gallery opens. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
    /**
     * Read from resources before every test, so assertions follow the app name string rather than
     * a fixed literal.
     */
    private String appName;

    @Before
    public void offline() {
        // Before every test the config host is made unreachable, so each editor here opens as an
        // offline start would open it.
        ConfigHost.unreachable();
        appName = RuntimeEnvironment.getApplication().getString(R.string.app_name);
    }

    @Test
    public void cardFromTheGalleryOpensTheEditorAndAddTextPlacesTheAppName() throws Exception {
        Activity home = AppLauncher.start();
        RecyclerView categories = home.findViewById(R.id.recycler);
        // Clicks the first card of the first category row on home; the editor is then built from
        // the intent that click started.
        clickItem(categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardsRow), 0, R.id.layoutCard);
        ActivityEdit edit = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Adding text must place exactly one text box holding the app name and give the layer list
        // exactly one row.
        tool(edit, TEXT);

        List<TextArtView> texts = onCanvas(edit, TextArtView.class);
        assertEquals(1, texts.size());
        assertEquals(appName, texts.get(0).textView.getText().toString());
        assertEquals(1, layers(edit).getAdapter().getItemCount());
    }

    @Test
    public void editTextShowsThePlaceholderEmptyAndBlankFallsBackToTheAppName() {
        ActivityEdit edit = open(1, 2);
        tool(edit, TEXT);
        TextArtView text = onCanvas(edit, TextArtView.class).get(0);

        // The dialog opens with an empty input even though the box shows the app name, so the name
        // acts as a placeholder, not stored text; idle(300) after OK lets the posted update run
        // before getTexts is read.
        AlertDialog dialog = editText(text);
        assertEquals("", input(dialog).getText().toString());
        input(dialog).setText("Ho ho ho");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals("Ho ho ho", text.getTexts());

        dialog = editText(text);
        assertEquals("Ho ho ho", input(dialog).getText().toString());
        // Input of only spaces counts as empty: both the stored text and the shown TextView go
        // back to the app name.
        input(dialog).setText("   ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(appName, text.getTexts());
        assertEquals(appName, text.textView.getText().toString());
    }

    @Test
    public void wordingAddsTheChosenTextThenReplacesTheSelectedOne() {
        ActivityEdit edit = open(1, 2);

        tool(edit, WORDING);
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickItem(dialog.findViewById(R.id.wordingTexts), 0, R.id.container);
        // Choosing a wording closes its dialog straight away.
        assertEquals(false, dialog.isShowing());
        assertEquals("Merry Christmas!", onCanvas(edit, TextArtView.class).get(0).getTexts());

        // A second wording with the first text still on the canvas must not add a box: the canvas
        // keeps one text, now holding the second choice.
        tool(edit, WORDING);
        clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.wordingTexts), 1, R.id.container);
        List<TextArtView> texts = onCanvas(edit, TextArtView.class);
        assertEquals(1, texts.size());
        assertEquals("Wishing you a joyful Christmas", texts.get(0).getTexts());
    }

    @Test
    public void stickerFromThePagerLandsOnTheCanvas() {
        ActivityEdit edit = open(1, 2);

        tool(edit, STICKER);
        View picker = edit.findViewById(R.id.stick_container);
        assertEquals(View.VISIBLE, picker.getVisibility());
        ViewPager pager = edit.findViewById(R.id.stickViewPager);
        // Item 1 of the page the pager currently shows; the URL checked below ties list position 1
        // to the file named 2 in that sticker folder.
        clickItem(pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.rv_stickers), 1, R.id.container);

        List<ClipArtView> stickers = onCanvas(edit, ClipArtView.class);
        assertEquals(1, stickers.size());
        assertEquals("assets://Stickers/baubles/2.png", stickers.get(0).getClipArtEntity().getUrl());
        // The picker closes once a sticker is placed, and the sticker gets one layer row.
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals(1, layers(edit).getAdapter().getItemCount());
    }

    @Test
    public void cancelledPickAddsNothingAndAPickedPhotoIsCroppedFreelyIntoASticker() throws Exception {
        ActivityEdit edit = open(1, 2);
        tool(edit, PHOTO);
        // A null photo makes pickAndCrop answer the picker with RESULT_CANCELED and assert that no
        // crop screen started, so nothing reaches the canvas.
        pickAndCrop(edit, null);
        assertEquals(0, onCanvas(edit, ClipArtView.class).size());

        tool(edit, PHOTO);
        // A 300 x 200 photo cropped freely keeps its full size: the crop read back is 300 wide and
        // 200 high.
        Bitmap crop = pickAndCrop(edit, photo(300, 200));

        ClipArtView sticker = onCanvas(edit, ClipArtView.class).get(0);
        // The sticker's URL points into a CropedImages folder with an IMG_ name, and its Uri path
        // must name a real file.
        assertTrue(sticker.getClipArtEntity().getUrl().contains("/CropedImages/IMG_"));
        assertEquals(300, crop.getWidth());
        assertEquals(200, crop.getHeight());
        assertTrue(new File(Uri.parse(sticker.getClipArtEntity().getUrl()).getPath()).isFile());
    }

    @Test
    public void photoSlotIsFilledWithAPhotoCroppedToItsShapeAndUndoEmptiesIt() throws Exception {
        ActivityEdit edit = open(1, 1);
        // Tapping the slot with view id 201 starts the photo picker that pickAndCrop then answers.
        ZoomImageView slot = edit.findViewById(201);
        tap(slot);

        Bitmap crop = pickAndCrop(edit, photo(400, 400));

        // The crop must take the slot's shape: the width-to-height ratios agree within 0.02, and
        // with a 400 x 400 photo the longer crop side stays 400, so a slot twice as wide as tall
        // would give about 400 x 200.
        assertEquals((float) slot.getWidth() / slot.getHeight(), (float) crop.getWidth() / crop.getHeight(), 0.02f);
        assertEquals(400, Math.max(crop.getWidth(), crop.getHeight()));
        assertTrue(slot.getImageBeanEntity().getUrl().contains("/CropedImages/IMG_"));
        // One undo takes the photo out again, leaving the slot's entity with a null URL.
        menu(edit, R.id.action_undo);
        assertNull(slot.getImageBeanEntity().getUrl());
    }

    @Test
    public void textPanelStylesTheSelectedTextWithOneUndoStepPerGesture() {
        ActivityEdit edit = open(1, 2);
        tool(edit, TEXT);
        TextArtView text = onCanvas(edit, TextArtView.class).get(0);
        // Tapping the text selects it and shows the text control panel.
        tap(text.textView);
        View panel = edit.findViewById(R.id.textControlPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());

        click(panel, R.id.tabStyle);
        click(panel, R.id.panelBold);
        assertTrue(text.getTextArtEntity().isBold());
        click(panel, R.id.tabAdjust);
        View bar = panel.findViewById(R.id.panelOpacity);
        // The opacity bar's track runs between its paddings; with padding 10 on each side and
        // width 210 the track is 190, so the swipe goes from x 200 to x 67, 30% along, and the
        // alpha must land on 0.3 within 0.02.
        float left = bar.getPaddingLeft(), track = bar.getWidth() - left - bar.getPaddingRight();
        swipe(bar, left + track, 5, left + track * 0.3f, 5);
        assertEquals(0.3f, text.getTextAlpha(), 0.02f);

        // Undo works per gesture: the first undo returns the whole swipe to full opacity in one
        // step while bold stays, the second drops bold, the third removes the text itself.
        menu(edit, R.id.action_undo);
        assertEquals(1f, text.getTextAlpha(), 0.001f);
        assertTrue(text.getTextArtEntity().isBold());
        menu(edit, R.id.action_undo);
        assertEquals(false, text.getTextArtEntity().isBold());
        menu(edit, R.id.action_undo);
        assertEquals(0, onCanvas(edit, TextArtView.class).size());
    }

    @Test
    public void textPanelDuplicatesTheTextAndClosingDeselects() {
        ActivityEdit edit = open(1, 2);
        tool(edit, TEXT);
        tap(onCanvas(edit, TextArtView.class).get(0).textView);
        View panel = edit.findViewById(R.id.textControlPanel);

        // Copy adds a second box after the first with the same text, so the copy is the canvas
        // child at index 1.
        click(panel, R.id.panelCopy);
        List<TextArtView> texts = onCanvas(edit, TextArtView.class);
        assertEquals(2, texts.size());
        assertEquals(appName, texts.get(1).getTexts());

        // Closing the panel returns to the tool strip and hides the delete button (INVISIBLE) on
        // every text box, the copy included.
        click(panel, R.id.panelClose);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.toolRecycler).getVisibility());
        for (TextArtView text : texts) {
            assertEquals(View.INVISIBLE, text.findViewById(R.id.delete_button).getVisibility());
        }
    }

    @Test
    public void draggingALayerRowBelowAnotherSwapsTheirOrderOnTheCard() {
        ActivityEdit edit = open(1, 2);
        ClipArtView sticker = addSticker(edit);
        tool(edit, TEXT);
        TextArtView text = onCanvas(edit, TextArtView.class).get(0);
        menu(edit, R.id.action_stick);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.stickerLayout).getVisibility());
        // The text, added after the sticker, sits above it on Z.
        assertTrue(text.getZ() > sticker.getZ());

        RecyclerView rows = layers(edit);
        View top = rows.findViewHolderForAdapterPosition(0).itemView, handle = top.findViewById(R.id.preview);
        // x and y are in the list's coordinates: the top row's offset plus the preview handle's
        // offset plus 5 px, so the touch starts on the handle.
        float x = top.getLeft() + handle.getLeft() + 5, y = top.getTop() + handle.getTop() + 5;
        // Dragging down by one and a half row heights moves the top row below the next one; the
        // text must then sit under the sticker on Z, and the row now at position 0 must still show
        // its image.
        swipe(rows, x, y, x, y + top.getHeight() * 3 / 2f);

        assertTrue(text.getZ() < sticker.getZ());
        assertEquals(View.VISIBLE, row(edit, 0).findViewById(R.id.image).getVisibility());
    }

    @Test
    public void layerRowsHideAndFreezeAndAFrozenStickerCannotBeDeleted() {
        ActivityEdit edit = open(1, 2);
        ClipArtView sticker = addSticker(edit);
        menu(edit, R.id.action_stick);

        // Row 0 is the sticker's only row; its visible toggle hides the sticker with GONE and
        // shows it again.
        click(row(edit, 0), R.id.visible);
        assertEquals(View.GONE, sticker.getVisibility());
        click(row(edit, 0), R.id.visible);
        assertEquals(View.VISIBLE, sticker.getVisibility());

        // Frozen, the sticker neither moves when its image is dragged nor goes away when
        // confirm_clipArt is clicked.
        click(row(edit, 0), R.id.freeze);
        int[] at = margins(sticker);
        swipe(sticker.findViewById(R.id.clipart_image), 10, 10, 40, 30);
        assertArrayEquals(at, margins(sticker));
        click(sticker, R.id.confirm_clipArt);
        assertEquals(1, onCanvas(edit, ClipArtView.class).size());

        // Unfrozen, the same click removes it and the empty-layer hint appears.
        click(row(edit, 0), R.id.freeze);
        click(sticker, R.id.confirm_clipArt);
        assertEquals(0, onCanvas(edit, ClipArtView.class).size());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.emptyLayerText).getVisibility());
    }

    @Test
    public void undoAndRedoReplayAddingMovingAndRemovingASticker() {
        ActivityEdit edit = open(1, 2);
        ClipArtView sticker = addSticker(edit);
        int[] added = margins(sticker);
        // Dragging from (10,10) to (40,30) moves the sticker 30 px right, so its left margin grows
        // by 30.
        swipe(sticker.findViewById(R.id.clipart_image), 10, 10, 40, 30);
        int[] moved = margins(sticker);
        assertEquals(added[0] + 30, moved[0]);
        // Clicking confirm_clipArt removes the sticker from the canvas.
        click(sticker, R.id.confirm_clipArt);
        assertEquals(0, onCanvas(edit, ClipArtView.class).size());

        // Each undo steps back one state: first the removal, with the sticker back where it was
        // moved to, then the move; two further undos leave no sticker.
        menu(edit, R.id.action_undo);
        assertArrayEquals(moved, margins(onCanvas(edit, ClipArtView.class).get(0)));
        menu(edit, R.id.action_undo);
        assertArrayEquals(added, margins(onCanvas(edit, ClipArtView.class).get(0)));
        menu(edit, R.id.action_undo);
        menu(edit, R.id.action_undo);
        assertEquals(0, onCanvas(edit, ClipArtView.class).size());

        // Redo replays in the same order; at the end the layer list is empty as well as the
        // canvas.
        menu(edit, R.id.action_redo);
        assertArrayEquals(added, margins(onCanvas(edit, ClipArtView.class).get(0)));
        menu(edit, R.id.action_redo);
        assertArrayEquals(moved, margins(onCanvas(edit, ClipArtView.class).get(0)));
        menu(edit, R.id.action_redo);
        menu(edit, R.id.action_redo);
        assertEquals(0, onCanvas(edit, ClipArtView.class).size());
        assertEquals(0, layers(edit).getAdapter().getItemCount());
    }

    @Test
    public void resizeHandleOfATurnedBoxResizesAlongTheBoxsOwnAxes() {
        ActivityEdit edit = open(1, 2);
        tool(edit, TEXT);
        ClipArtView sticker = addSticker(edit);
        // The same check runs on a text box and on a sticker, each through its own resize handle
        // id.
        for (View box : new View[]{onCanvas(edit, TextArtView.class).get(0), sticker}) {
            box.setRotation(90);
            int width = box.getWidth(), height = box.getHeight();
            // a drag of 40 px to the left runs along the turned box's height
            swipe(box.findViewById(box == sticker ? R.id.resize_clipArt : R.id.resize_button), 50, 50, 10, 50);
            // A 40 px drag to the left on a box turned 90 degrees leaves the width alone and grows
            // the height by 80, twice the drag; for a height of 100 the expected height is 180.
            assertEquals(width, box.getLayoutParams().width);
            assertEquals(height + 80, box.getLayoutParams().height);
        }
    }

    /**
     * Adds the first sticker of the current pager page and returns the first ClipArtView on the
     * canvas, so it must run before any other sticker is added.
     */
    private static ClipArtView addSticker(ActivityEdit edit) {
        tool(edit, STICKER);
        ViewPager pager = edit.findViewById(R.id.stickViewPager);
        clickItem(pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.rv_stickers), 0, R.id.container);
        return onCanvas(edit, ClipArtView.class).get(0);
    }

    /**
     * Returns {leftMargin, topMargin}, the position that moves, undo and redo are compared on; the
     * cast throws if the view's params carry no margins.
     */
    private static int[] margins(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return new int[]{params.leftMargin, params.topMargin};
    }

    /**
     * Row view at an adapter position; findViewHolderForAdapterPosition gives null for a row that
     * is not laid out, which fails here.
     */
    private static View row(ActivityEdit edit, int position) {
        return layers(edit).findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView layers(ActivityEdit edit) {
        return edit.findViewById(R.id.layerRecycler);
    }

    /**
     * Opens the edit dialog from the box's re-edit button and returns the newest dialog after 300
     * ms, giving it time to show.
     */
    private static AlertDialog editText(TextArtView text) {
        text.findViewById(R.id.reedit_button).performClick();
        idle(300);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText input(AlertDialog dialog) {
        // The input is the first child of the AlertDialog's custom view frame.
        return (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    /**
     * Writes a solid-colour PNG of the given size to the cache and returns its file Uri; every
     * call overwrites the same picked.png.
     */
    private static Uri photo(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The system photo picker answers with the photo (none: cancelled); the crop screen runs; its answer returns. */
    private static Bitmap pickAndCrop(ActivityEdit edit, Uri photo) {
        ShadowActivity shadow = shadowOf(edit);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // Answers the latest picker request; with a null photo the result is RESULT_CANCELED and
        // the intent carries no data.
        shadow.receiveResult(pick, photo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(photo));
        idle(300);
        if (photo == null) {
            assertNull(shadow.getNextStartedActivityForResult()); // no crop screen
            return null;
        }
        // Builds the uCrop screen from the crop intent the editor started, runs it through setup,
        // and hands its result code and intent back to the editor.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle(600);
        // After 600 ms for the editor to handle the crop, the cropped image is read from
        // croppedImage.jpg in the cache; decodeFile gives null if it is missing.
        return BitmapFactory.decodeFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "croppedImage.jpg").getPath());
    }
}

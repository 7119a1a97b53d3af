/*
 * Opens the editor directly with the intent a card click builds and checks three behaviours. A
 * photo in a slot must keep covering the slot after large drags, and the wording dialog must add
 * only a text picked from its list. Undo and redo of a deleted text must keep the canvas and the
 * layer list in step. The static helpers open, idle, tool and texts build and drive that editor,
 * waiting on the main looper between steps.
 */
package com.solsalin.christmasgreetingcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsalin.christmasgreetingcards.customimageview.ZoomImageView;
import com.solsalin.christmasgreetingcards.customview.TextArtView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The editor's photo slot, wording dialog and undo, on the editor as a card click opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditorViewsTest {

    @Test
    public void photoDraggedPastItsSlotEdgeKeepsCoveringTheSlot() throws Exception {
        ActivityEdit edit = open();
        ZoomImageView slot = (ZoomImageView) ((ViewGroup) edit.findViewById(R.id.imageLayer)).getChildAt(0);
        ImageView photo = (ImageView) slot.getChildAt(0);
        // The image loads by Uri off the calling step, so the loop waits up to 100 rounds of 50 ms
        // for a drawable.
        slot.setImageUri(Uri.parse("assets://Cards/c2_1.png"), false);
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) idle(50);

        // Drags 2000 px down-right, then 4000 px up-left, both far past the slot's edge; after
        // each, the drawable's bounds mapped through the image matrix must still start at or
        // before the slot's top-left and end at or past its bottom-right, within 0.01 px.
        for (float d : new float[] {2000, -4000}) {
            drag(slot, d);
            RectF shown = new RectF(0, 0, photo.getDrawable().getIntrinsicWidth(), photo.getDrawable().getIntrinsicHeight());
            photo.getImageMatrix().mapRect(shown);
            assertTrue(shown.left <= 0.01f && shown.top <= 0.01f);
            assertTrue(shown.right >= slot.getWidth() - 0.01f && shown.bottom >= slot.getHeight() - 0.01f);
        }
    }

    @Test
    public void wordingDialogAddsTheTextChosenInACategory() throws Exception {
        ActivityEdit edit = open();
        tool(edit, 1);
        // Tool 1 is the wording tool; submitting input of only spaces and then tapping category 1
        // must add no text, since a category tap only changes the list shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wordingInput)).setText("   ");
        dialog.findViewById(R.id.wordingSubmit).performClick();
        ((RecyclerView) dialog.findViewById(R.id.wordingCategories)).getChildAt(1).findViewById(R.id.tv_text).performClick();
        idle(100);
        assertTrue(texts(edit).isEmpty());

        ((RecyclerView) dialog.findViewById(R.id.wordingTexts)).getChildAt(1).findViewById(R.id.container).performClick();
        idle(100);
        // Picking item 1 from that category's list closes the dialog and adds exactly one text
        // with that wording.
        assertFalse(dialog.isShowing());
        assertEquals(1, texts(edit).size());
        assertEquals("Cheers to a wonderful new year", texts(edit).get(0).getTextArtEntity().getText());
    }

    @Test
    public void undoOfARemovedTextRestoresItOnceAndRedoTakesItOffTheLayers() throws Exception {
        ActivityEdit edit = open();
        tool(edit, 0);
        TextArtView text = texts(edit).get(0);
        // Tool 0 adds one text; its delete button removes it from the canvas.
        text.findViewById(R.id.delete_button).performClick();
        idle(100);
        assertTrue(texts(edit).isEmpty());

        shadowOf(edit).clickMenuItem(R.id.action_undo);
        idle(100);
        assertEquals(1, texts(edit).size());
        // Undo brings back the same view, matched by id, exactly once, and gives it its layer row
        // again.
        assertEquals(text.getId(), texts(edit).get(0).getId());
        RecyclerView layers = edit.findViewById(R.id.layerRecycler);
        assertEquals(1, layers.getAdapter().getItemCount());

        // Redo removes it again from both the canvas and the layer list.
        shadowOf(edit).clickMenuItem(R.id.action_redo);
        idle(100);
        assertTrue(texts(edit).isEmpty());
        assertEquals(0, layers.getAdapter().getItemCount());
    }

    /** The editor built from the intent CardsAdapter starts for card 1 of category 1 (one photo slot). */
    static ActivityEdit open() throws InterruptedException {
        // Card 1 of category 1, read from assets.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class)
                .putExtra("IMAGE", "ASSETS").putExtra("categoryPosition", 1).putExtra("position", 1);
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        ViewGroup slots = edit.findViewById(R.id.imageLayer);
        // Photo slots appear after setup, so this waits up to 100 rounds of 100 ms for the first
        // one, then runs one more round.
        for (int i = 0; i < 100 && slots.getChildCount() == 0; i++) idle(100);
        idle(100);
        return edit;
    }

    static void idle(long ms) throws InterruptedException {
        // Runs tasks due within ms, sleeps 10 ms so work on other threads can post back, then runs
        // whatever was posted.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the n-th item of the editor's tool strip (text, wording, sticker, photo). */
    static void tool(ActivityEdit edit, int n) throws InterruptedException {
        ((RecyclerView) edit.findViewById(R.id.toolRecycler)).getChildAt(n).findViewById(R.id.layoutTheme).performClick();
        // getChildAt counts attached children, so n matches the strip position only while the
        // strip shows its items from the first.
        idle(100);
    }

    /**
     * Direct children of the canvas that are text boxes, in drawing order; nested views are not
     * searched.
     */
    static List<TextArtView> texts(ActivityEdit edit) {
        List<TextArtView> texts = new ArrayList<>();
        ViewGroup canvas = edit.findViewById(R.id.canvasLayout);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof TextArtView) texts.add((TextArtView) canvas.getChildAt(i));
        }
        return texts;
    }

    /**
     * One down at the centre, one move of by on both axes and one up, so each drag runs
     * diagonally.
     */
    private static void drag(View view, float by) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + by, y + by, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + by, y + by, 0));
        idle(50);
    }
}

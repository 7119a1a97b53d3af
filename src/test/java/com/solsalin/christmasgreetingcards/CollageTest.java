/*
 * Exercises ActivityCollage through CollageSteps. Each test opens home with the config host
 * unreachable, hands the collage solid-colour photos as a picker result, and identifies each cell
 * by the colour of one pixel of its image. Photo loads run on real threads, so shown waits for the
 * expected colour order before anything is checked. The tests cover export to the editor, the
 * layout lists for one to nine photos, and the edit strip's swap, flip, replace and delete on the
 * touched cell. They also cover the background, spacing, corner and ratio tools. Native graphics
 * mode makes drawing and pixel reads give real values.
 */
package com.solsalin.christmasgreetingcards;

import static com.solsalin.christmasgreetingcards.CollageSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsalin.christmasgreetingcards.customview.ColorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.List;

import clipart.CardImageLayout;

/** The collage maker, opened from the home drawer with photos from the system photo picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {
    /**
     * Opaque pure colours that survive the lossless PNG round trip unchanged, so a read pixel can
     * be compared exactly.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;

    @Test
    public void pickedPhotosBecomeACollageThatNextOpensInTheEditor() throws Exception {
        ActivityCollage collage = open(home(), photo(RED), photo(BLUE), photo(GREEN));
        List<CardImageLayout> cells = shown(collage, RED, BLUE, GREEN);

        // The file named by IMAGEPATH must decode to an image exactly as wide as the on-screen
        // canvas.
        shadowOf(collage).clickMenuItem(R.id.action_next);
        Intent edit = shadowOf(collage).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("GALLERY", edit.getStringExtra("IMAGE"));
        Bitmap image = BitmapFactory.decodeStream(new FileInputStream(edit.getStringExtra("IMAGEPATH")));
        ViewGroup canvas = collage.findViewById(R.id.redactor_canvas);
        assertEquals(canvas.getWidth(), image.getWidth());
        int[] colors = {RED, BLUE, GREEN};
        // Each cell's drawing rect is mapped into canvas coordinates, so its centre pixel in the
        // saved image must be that cell's colour; this ties export order to on-screen order.
        for (int i = 0; i < 3; i++) {
            Rect r = new Rect();
            cells.get(i).getDrawingRect(r);
            canvas.offsetDescendantRectToMyCoords(cells.get(i), r);
            assertEquals(colors[i], image.getPixel(r.centerX(), r.centerY()));
        }
    }

    @Test
    public void everyLayoutOfEveryPhotoCountHoldsThatManyPhotos() throws Exception {
        Activity home = home();
        // Every pass reuses the same home screen. photo(RED + i) gives each photo a different
        // colour; for example, the second is 0xFFFF0001.
        for (int n = 1; n <= 9; n++) {
            Uri[] photos = new Uri[n];
            for (int i = 0; i < n; i++) photos[i] = photo(RED + i);
            ActivityCollage collage = open(home, photos);
            tool(collage, 0);
            RecyclerView layouts = collage.findViewById(R.id.collage_list);
            assertTrue(layouts.getAdapter().getItemCount() > 0);
            // Every layout offered for n photos must produce exactly n cells; the message names
            // the photo count and layout index on failure.
            for (int i = 0; i < layouts.getAdapter().getItemCount(); i++) {
                pick(collage, R.id.collage_list, i, R.id.imageView);
                assertEquals("photos " + n + ", layout " + i, n, cells(collage).size());
            }
        }
    }

    @Test
    public void deletingRemovesTheTouchedPhotoButNeverBelowTwo() throws Exception {
        ActivityCollage collage = open(home(), photo(RED), photo(BLUE), photo(GREEN));
        shown(collage, RED, BLUE, GREEN);
        // Touching a cell selects it for the edit strip. Item 3 removes the selected middle BLUE
        // cell, and the layout list then offers the two layouts for two photos.
        touch(cells(collage).get(1));
        pick(collage, R.id.editlist, 3, R.id.layoutTheme);
        shown(collage, RED, GREEN);
        assertEquals(2, ((RecyclerView) collage.findViewById(R.id.collage_list)).getAdapter().getItemCount());
        touch(cells(collage).get(0));
        pick(collage, R.id.editlist, 0, R.id.layoutTheme); // swap acts on the cells now shown
        touch(cells(collage).get(1));
        shown(collage, GREEN, RED);

        // With two photos left, a further delete is refused: the order stays GREEN, RED and a
        // toast shows the collage_single text.
        touch(cells(collage).get(0));
        pick(collage, R.id.editlist, 3, R.id.layoutTheme);
        shown(collage, GREEN, RED);
        // The toast uses a custom view, so its text is read from that view's colortxt child.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.colortxt);
        assertEquals(collage.getString(R.string.collage_single), message.getText().toString());
    }

    @Test
    public void swapFlipAndReplaceActOnTheTouchedCell() throws Exception {
        ActivityCollage collage = open(home(), photo(RED), photo(BLUE));
        shown(collage, RED, BLUE);
        touch(cells(collage).get(0));
        // Swap needs two touches: the selected first cell, then the target second cell.
        pick(collage, R.id.editlist, 0, R.id.layoutTheme);
        touch(cells(collage).get(1));
        shown(collage, BLUE, RED);
        collage.getOnBackPressedDispatcher().onBackPressed();
        tool(collage, 0);
        // Picking another layout rebuilds the cells, and the swapped order must survive that
        // rebuild.
        pick(collage, R.id.collage_list, 1, R.id.imageView); // a rebuild keeps the swapped order
        shown(collage, BLUE, RED);

        touch(cells(collage).get(1));
        pick(collage, R.id.editlist, 1, R.id.layoutTheme);
        float[] m = new float[9];
        image(cells(collage).get(1)).getImageMatrix().getValues(m);
        // Flip (item 1) mirrors the image, which shows as a negative horizontal scale in its
        // matrix, for example -1 for an unscaled image.
        assertTrue(m[0] < 0);

        // Replace (item 2) opens a picker for a result; the GREEN photo handed back replaces only
        // the selected second cell, leaving BLUE first.
        pick(collage, R.id.editlist, 2, R.id.layoutTheme);
        ShadowActivity shadow = shadowOf(collage);
        Uri green = photo(GREEN);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(green));
        shown(collage, BLUE, GREEN);
    }

    @Test
    public void backgroundSpacingCornersAndRatioStyleTheCanvas() throws Exception {
        ActivityCollage collage = open(home(), photo(RED), photo(BLUE));
        CardImageLayout first = shown(collage, RED, BLUE).get(0);
        ViewGroup canvas = collage.findViewById(R.id.redactor_canvas);

        tool(collage, 1);
        ColorSeekBar bar = collage.findViewById(R.id.backcolor);
        long now = SystemClock.uptimeMillis();
        // A touch a third of the way along the colour bar must make the canvas background a plain
        // colour equal to the bar's chosen colour.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 3f, 5, 0));
        assertEquals(bar.getColor(), ((ColorDrawable) canvas.getBackground()).getColor());
        pick(collage, R.id.pattern_list, 1, R.id.imageView);
        // A pattern turns the background into a bitmap tiled with REPEAT.
        assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable) canvas.getBackground()).getTileModeX());

        tool(collage, 2);
        ((SeekBar) collage.findViewById(R.id.marginseekBar)).setProgress(20);
        // Spacing 20 gives the first cell's left edge the full 20 and its right edge half of it,
        // 10.
        assertEquals(20, first.getPaddingLeft());
        assertEquals(10, first.getPaddingRight());
        ((SeekBar) collage.findViewById(R.id.marginseekBar)).setProgress(0);
        SeekBar corners = collage.findViewById(R.id.corner_seekbar);
        // Spacing is back at 0, so the corner pixel would be RED without rounding; at maximum
        // rounding (1, 1) falls outside the rounded shape while the centre stays RED.
        corners.setProgress(corners.getMax());
        Bitmap drawn = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        first.draw(new Canvas(drawn));
        assertNotEquals(RED, drawn.getPixel(1, 1));
        assertEquals(RED, drawn.getPixel(first.getWidth() / 2, first.getHeight() / 2));

        tool(collage, 3);
        // Ratio item 7 must give a 16:9 canvas within 0.02; idling again lets the resize finish
        // layout before the sizes are read.
        pick(collage, R.id.ratio_list, 7, R.id.drawableThumb);
        idle();
        assertEquals(16f / 9, canvas.getWidth() / (float) canvas.getHeight(), 0.02);
        // Ratio item 0 makes the canvas fill its container exactly.
        pick(collage, R.id.ratio_list, 0, R.id.drawableThumb);
        idle();
        View container = collage.findViewById(R.id.canvas_container);
        assertEquals(container.getWidth(), canvas.getWidth());
        assertEquals(container.getHeight(), canvas.getHeight());
    }
}

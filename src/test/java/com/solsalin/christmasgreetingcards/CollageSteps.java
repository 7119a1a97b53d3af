package com.solsalin.christmasgreetingcards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import clipart.CardImageLayout;

/** Home → drawer "collage" → system photo picker result → ActivityCollage, and looks at its cells. */
final class CollageSteps {

    /** The app started to its home screen, with only its bundled data. */
    static Activity home() throws InterruptedException {
        ConfigHost.unreachable();
        return AppLauncher.start();
    }

    /** A 40x40 photo of one colour, handed over as the picker would (a URI). */
    static Uri photo(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks the photos through the drawer's collage entry and opens the collage screen it starts. */
    static ActivityCollage open(Activity home, Uri... photos) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_collage, 0);
        ShadowActivity shadow = shadowOf(home);
        Intent data = new Intent().setData(photos[0]);
        ClipData clip = ClipData.newRawUri(null, photos[0]);
        for (int i = 1; i < photos.length; i++) clip.addItem(new ClipData.Item(photos[i]));
        data.setClipData(clip);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityCollage collage = Robolectric.buildActivity(ActivityCollage.class, next).setup().get();
        idle();
        return collage;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Image loads run on real threads: idle and wait a little, a bounded number of times. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the cells show these photo colours, in order, and returns the cells. */
    static List<CardImageLayout> shown(Activity collage, int... colors) throws InterruptedException {
        waitFor(() -> colorsOf(collage).equals(Arrays.toString(colors)));
        assertEquals(Arrays.toString(colors), colorsOf(collage));
        return cells(collage);
    }

    private static String colorsOf(Activity collage) {
        return Arrays.toString(cells(collage).stream().mapToInt(c -> pixel(image(c))).toArray());
    }

    /** The collage's cells; the app gives them the ids 1, 2, 3, ... */
    static List<CardImageLayout> cells(Activity collage) {
        List<CardImageLayout> out = new ArrayList<>();
        for (int id = 1; collage.findViewById(id) instanceof CardImageLayout; id++) out.add(collage.findViewById(id));
        return out;
    }

    static ImageView image(CardImageLayout cell) {
        return (ImageView) ((ViewGroup) cell.findViewById(R.id.frame_for_mask_bg)).getChildAt(0);
    }

    /** A pixel of the image a view shows (0 while nothing has loaded). */
    static int pixel(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(10, 10) : 0;
    }

    /** Taps a cell's photo as a finger would. */
    static void touch(CardImageLayout cell) {
        View image = image(cell);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** Chooses a tool of the collage's tool list (0 layouts, 1 background, 2 spacing, 3 ratio). */
    static void tool(Activity collage, int i) {
        pick(collage, R.id.tool_list, i, R.id.layoutTheme);
    }

    /** Clicks item i of a horizontal strip (tools, edit tools, layouts, ratios, patterns). */
    static void pick(Activity activity, int listId, int i, int clickId) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(i);
        idle();
        list.findViewHolderForAdapterPosition(i).itemView.findViewById(clickId).performClick();
        idle();
    }
}

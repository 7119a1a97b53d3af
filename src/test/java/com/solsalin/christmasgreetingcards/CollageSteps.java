package com.solsalin.christmasgreetingcards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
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
import java.util.List;
import java.util.function.BooleanSupplier;

import clipart.CardImageLayout;

/** Home → drawer "collage" → system photo picker result → ActivityCollage, and a few looks at it. */
final class CollageSteps {

    static Activity home() throws InterruptedException {
        ConfigHost.unreachable();
        return AppLauncher.start();
    }

    /** Waits until the cells show these photo colours, in order, and returns them. */
    static List<CardImageLayout> shown(Activity collage, int... colors) throws InterruptedException {
        waitFor(() -> colorsOf(collage).equals(java.util.Arrays.toString(colors)));
        org.junit.Assert.assertEquals(java.util.Arrays.toString(colors), colorsOf(collage));
        return cells(collage);
    }

    private static String colorsOf(Activity collage) {
        return java.util.Arrays.toString(cells(collage).stream().mapToInt(CollageSteps::color).toArray());
    }

    /** Chooses a tool of the collage's tool list (0 layouts, 1 background, 2 spacing, 3 ratio). */
    static void tool(Activity collage, int i) {
        pick(collage, R.id.tool_list, i, R.id.layoutTheme);
    }

    /** A 40x40 photo of one colour, as the picker would hand over (a file URI). */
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
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, picked(photos));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityCollage collage = Robolectric.buildActivity(ActivityCollage.class, next).setup().get();
        idle();
        return collage;
    }

    static Intent picked(Uri... photos) {
        Intent data = new Intent().setData(photos[0]);
        ClipData clip = ClipData.newRawUri(null, photos[0]);
        for (int i = 1; i < photos.length; i++) clip.addItem(new ClipData.Item(photos[i]));
        data.setClipData(clip);
        return data;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
    }

    static List<CardImageLayout> cells(Activity collage) {
        List<CardImageLayout> out = new ArrayList<>();
        collect(collage.findViewById(R.id.redactor_canvas), out);
        return out;
    }

    private static void collect(View view, List<CardImageLayout> out) {
        if (view instanceof CardImageLayout) out.add((CardImageLayout) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    static ImageView image(CardImageLayout cell) {
        return (ImageView) ((ViewGroup) cell.findViewById(R.id.frame_for_mask_bg)).getChildAt(0);
    }

    /** The colour of the photo the cell shows, once it has loaded (0 if nothing loaded). */
    static int color(CardImageLayout cell) {
        Drawable d = image(cell).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
    }

    /** Taps a cell's photo as a finger would. */
    static void touch(CardImageLayout cell) {
        View image = image(cell);
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** Clicks item i of a horizontal list (tool list, edit list, layouts, ratios, patterns). */
    static void pick(Activity activity, int listId, int i, int clickId) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(i).itemView.findViewById(clickId).performClick();
        idle();
    }
}

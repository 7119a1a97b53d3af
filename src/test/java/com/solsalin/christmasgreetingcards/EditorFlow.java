package com.solsalin.christmasgreetingcards;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Steps of the editor and saved-card tests: screens opened as Android would, and waits. */
final class EditorFlow {

    /** Runs the main looper, letting downloads and image loads on their threads finish, until done holds. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 15 s of wall-clock time. Each round advances the paused main looper by
        // 100 ms, then sleeps 20 ms so work on other threads can post its result back.
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Reached only after the deadline. The condition is checked once more so a result that
        // arrived during the last sleep still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs what the screen has posted for the next second (posted resizes, their layout pass). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    static void drawer(Activity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
    }

    /** Builds the editor from the intent the previous screen started. */
    static ActivityController<ActivityEdit> nextEditor() {
        // Robolectric only records the started intent and does not launch it, so the editor is
        // built from that intent here.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityEdit.class, next).setup();
    }

    /** Home (online) → the first template of the first row → the editor, once its card.json layers are placed. */
    static ActivityController<ActivityEdit> openTemplate() throws InterruptedException {
        ConfigHost.start();
        Activity home = AppLauncher.start();
        // Needs both the category list and its nested template row to have laid out their first
        // child, because getChildAt returns null for a missing index.
        RecyclerView row = ((RecyclerView) home.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.rv_templates);
        row.getChildAt(0).findViewById(R.id.container).performClick();
        ActivityController<ActivityEdit> edit = nextEditor();
        // The template counts as placed once the image layer holds exactly one view.
        until(() -> children(edit.get().findViewById(R.id.imageLayer), View.class).size() == 1);
        return edit;
    }

    /** Home → colour picker from the drawer → a colour tapped on the palette and the ratio icon at index → the editor's plain canvas. */
    static ActivityEdit openColour(int index) throws InterruptedException {
        ConfigHost.start();
        Activity home = AppLauncher.start();
        drawer(home, R.id.nav_color_picker);
        // The palette gets a real down/up touch at its centre rather than performClick.
        tap(home.findViewById(R.id.colorPicker));
        ((RecyclerView) home.findViewById(R.id.recyclerRatio)).getChildAt(index).findViewById(R.id.drawableThumb).performClick();
        ActivityEdit edit = nextEditor().get();
        // A background on the canvas marks that the chosen colour has arrived.
        until(() -> edit.findViewById(R.id.canvasImage).getBackground() != null);
        settle(); // the canvas is resized and becomes the base bitmap
        return edit;
    }

    static <T extends View> List<T> children(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) found.add(type.cast(group.getChildAt(i)));
        }
        return found;
    }

    /**
     * Writes a width×height PNG to the cache as photo.png. Each call overwrites the file from the
     * previous call.
     */
    static File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp and the view's centre, so the pair reads as a tap
            // with no movement.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        }
    }

    /** Answers the photo picker the activity started, runs the crop screen it starts and hands back its result. */
    static void pickAndCrop(Activity activity, File photo) {
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // Only create() runs on the crop screen, so the result code and intent are whatever it had
        // set by then.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(UCropActivity.class, crop).create().get());
        shadow.receiveResult(crop, cropper.getResultCode(), cropper.getResultIntent());
    }
}

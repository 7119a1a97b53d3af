package com.solsalin.christmasgreetingcards;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The card editor as the app opens it, and the gestures the tests make on it. */
final class Editor {
    static final int TEXT = 0, WORDING = 1, STICKER = 2, PHOTO = 3;

    /** The editor built from the intent a card click in the gallery starts (CardsAdapter). */
    static ActivityEdit open(int category, int card) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class)
                .putExtra("IMAGE", "ASSETS").putExtra("categoryPosition", category).putExtra("position", card);
        return open(intent);
    }

    static ActivityEdit open(Intent intent) {
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        View tools = edit.findViewById(R.id.toolRecycler);
        // the card loads a second after start, its image on the image loader's threads
        until(() -> tools.getVisibility() == View.VISIBLE);
        idle(1000);
        return edit;
    }

    static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    static void until(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(100);
            SystemClock.sleep(0);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Clicks the item at position of a RecyclerView, on the view that has the click listener. */
    static void clickItem(RecyclerView list, int position, int clickableId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 320), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 200), View.MeasureSpec.EXACTLY));
        idle(100);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (clickableId == 0 ? item : item.findViewById(clickableId)).performClick();
        idle(600);
    }

    static void tool(ActivityEdit edit, int tool) {
        clickItem(edit.findViewById(R.id.toolRecycler), tool, R.id.layoutTheme);
    }

    static void menu(ActivityEdit edit, int id) {
        shadowOf(edit).clickMenuItem(id);
        idle(600);
    }

    static <T extends View> List<T> onCanvas(ActivityEdit edit, Class<T> type) {
        List<T> found = new ArrayList<>();
        ViewGroup canvas = edit.findViewById(R.id.canvasLayout);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (type.isInstance(canvas.getChildAt(i))) found.add(type.cast(canvas.getChildAt(i)));
        }
        return found;
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(600);
    }

    /** A finger on a seek bar from one fraction of its track to another. */
    static void slide(View bar, float from, float to) {
        float start = bar.getPaddingLeft(), track = bar.getWidth() - start - bar.getPaddingRight();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start + track * from, 5, 0));
        for (int i = 1; i <= 4; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    start + track * (from + (to - from) * i / 4), 5, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, start + track * to, 5, 0));
        idle(300);
    }

    /** Touches a layer row's handle and moves the finger down by dy, as ItemTouchHelper reads it. */
    static void dragRow(RecyclerView rows, View handle, int dy) {
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        rows.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
            idle(100);
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle(600);
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(300);
    }

    /** A one-finger drag on view by (dx, dy), in raw screen pixels as the views read them. */
    static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    10 + dx * i / 4, 10 + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
        idle(600);
    }
}

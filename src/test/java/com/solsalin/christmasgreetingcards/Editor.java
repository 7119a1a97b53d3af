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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The card editor as the app opens it, and the gestures the tests make on it. */
final class Editor {
    static final int TEXT = 0, WORDING = 1, STICKER = 2, PHOTO = 3;

    /** The editor built from the intent a card click in the gallery starts (CardsAdapter). */
    static ActivityEdit open(int category, int card) {
        return open(new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class)
                .putExtra("IMAGE", "ASSETS").putExtra("categoryPosition", category).putExtra("position", card));
    }

    static ActivityEdit open(Intent intent) {
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        View tools = edit.findViewById(R.id.toolRecycler);
        // the card loads a second after start, its image on the image loader's threads
        for (int i = 0; i < 100 && tools.getVisibility() != View.VISIBLE; i++) {
            idle(100);
            java.util.concurrent.locks.LockSupport.parkNanos(50_000_000L); // real time for the loader
        }
        idle(1000);
        return edit;
    }

    static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(600);
    }

    static void clickItem(RecyclerView list, int position, int id) {
        click(list.findViewHolderForAdapterPosition(position).itemView, id);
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

    static void tap(View view) {
        swipe(view, 5, 5, 5, 5);
    }

    /** One finger down at (x0, y0) on view, moved in steps to (x1, y1) and lifted (raw = local). */
    static void swipe(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8, 0));
            idle(100);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(600);
    }
}

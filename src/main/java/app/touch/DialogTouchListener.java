/*
 * Decides whether a touch on a view lands outside the dialog's content area and, if it does, hands
 * an altered copy of the event to the dialog so the dialog's own outside-touch handling runs.
 * Touches inside the content return false and are left to the view.
 */
package app.touch;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Forwards touches outside the dialog content to the dialog.
 */
public class DialogTouchListener implements View.OnTouchListener
{
    private final Dialog dialog;
    /**
     * Window offsets from the given rect, added to the content's position so the content bounds
     * share the event's coordinates.
     */
    private final int left;
    private final int top;
    private final int touchSlop;


    public DialogTouchListener(Dialog dialog, Rect windowRect)
    {
        this.dialog = dialog;
        this.left = windowRect.left;
        this.top = windowRect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }


    @Override
    public boolean onTouch(View v, MotionEvent m)
    {
        View content = v.findViewById(android.R.id.content);

        // With window left 100, content left 0 and width 500, the content spans x 100 to 600.
        int left = content.getLeft() + this.left;
        int right = content.getWidth() + left;
        int top = content.getTop() + this.top;
        int bottom = content.getHeight() + top;

        RectF windowRect = new RectF(left, top, right, bottom);

        if ( ! windowRect.contains(m.getX(), m.getY()) )
        {
            // The copy is altered and forwarded, so the original event stays unchanged for the
            // view.
            MotionEvent event = MotionEvent.obtain(m);

            if ( m.getAction() == MotionEvent.ACTION_UP )
                event.setAction(MotionEvent.ACTION_OUTSIDE);

            // Older versions need a down event placed beyond the touch slop
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            {
                event.setAction(MotionEvent.ACTION_DOWN);
                // Placing the point beyond the slop makes it count as outside the window. This
                // also replaces the outside action set above.
                event.setLocation(-touchSlop - 1, -touchSlop - 1);
            }

            v.performClick();

            return dialog.onTouchEvent(event);
        }

        return false;
    }
}

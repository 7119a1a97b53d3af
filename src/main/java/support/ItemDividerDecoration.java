/*
 * getItemOffsets reserves thickness pixels below each qualifying row, and onDraw paints a
 * rectangle into exactly that gap. Both methods apply the same position test, so space and line
 * always match.
 */
package support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel light grey line under every row of a vertical list except the last.
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int thickness;

    public ItemDividerDecoration(Context context) {
        paint.setColor(0xFFDDDDDD);
        // The density is rounded and kept at least 1: density 2.625 gives 3 px, and 0.75 rounds to
        // 1.
        thickness = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION is returned for views being removed; they get no gap, and neither does the
        // last item (position itemCount - 1).
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, thickness);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The line spans the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // Adding translationY keeps the line attached to the bottom of a row that is being
            // moved by an item animation.
            float top = child.getBottom() + child.getTranslationY();
            canvas.drawRect(left, top, right, top + thickness, paint);
        }
    }
}

/*
 * Measures to a fixed preferred height, lays the gradient bar inset by half that height on each
 * side so the thumb circle stays inside the view at both ends, and maps an integer position to a
 * colour by interpolating the same stop list the shader draws. Touches set the position from x,
 * redraw and notify the listener; setColorBarPosition and getColor read and write the same
 * position field.
 */
package com.solsalin.christmasgreetingcards.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal colour bar: black, the hues from red to magenta, then white. The bar position runs
 * from 0 (left, black) to 100 (right, white). Dragging the thumb reports every colour it passes
 * through with onColorChanged and the final one with onColorSelected when the finger lifts.
 */
public class ColorSeekBar extends View {
    private static final int MAX_POSITION = 100;
    /**
     * Eight evenly spaced stops; the shader (null positions) and colorAt both assume even spacing
     * across positions 0 to 100.
     */
    private static final int[] COLORS = {0xFF000000, 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFFFFFF};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    /**
     * Whole numbers only, so the bar offers 101 distinct colours.
     */
    private int position = 0;
    private OnColorChangeListener listener;

    public interface OnColorChangeListener {
        void onColorSelected(int color);

        /**
         * position is the bar position (0 to 100); value is the alpha of the colour, always 255
         * because the bar has no alpha part.
         */
        void onColorChanged(int position, int value, int color);
    }

    public ColorSeekBar(Context context) {
        super(context);
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        thumbBorderPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb without telling the listener.
     */
    public void setColorBarPosition(int position) {
        this.position = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
    }

    public int getColor() {
        return colorAt(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 32 dp preferred height; resolveSize lets an exact spec, or a smaller at-most spec,
        // override it, while the width takes the spec's size.
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = h / 2f;
        float barHeight = h / 3f;
        // Example: w 400, h 60 and no padding give radius 30 and bar height 20, so the bar spans x
        // 30 to 370 and y 20 to 40.
        barRect.set(getPaddingLeft() + radius, (h - barHeight) / 2, w - getPaddingRight() - radius, (h + barHeight) / 2);
        // The shader spans exactly the bar, so its first and last stops line up with positions 0
        // and 100.
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float corner = barRect.height() / 2;
        canvas.drawRoundRect(barRect, corner, corner, barPaint);
        // Example: with the bar from 30 to 370, position 50 puts the thumb centre at 30 + 340 * 50
        // / 100 = 200.
        float x = barRect.left + barRect.width() * position / MAX_POSITION;
        // The radius is reduced by the border width so the border, which is stroked centred on the
        // circle, stays within the view's height.
        float radius = getHeight() / 2f - thumbBorderPaint.getStrokeWidth();
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, getHeight() / 2f, radius, thumbPaint);
        canvas.drawCircle(x, getHeight() / 2f, radius, thumbBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
        // Before layout the bar has no width; skipping the division keeps the previous position.
        if (barRect.width() > 0) {
            float fraction = (event.getX() - barRect.left) / barRect.width();
            // Example: bar 30 to 370 and a touch at x 200 give fraction 0.5 and position 50; a
            // touch left of the bar clamps to 0.
            position = Math.round(Math.max(0f, Math.min(1f, fraction)) * MAX_POSITION);
        }
        int color = getColor();
        invalidate();
        if (listener != null) {
            // Fires on down, every move and up; on up it fires before onColorSelected, so both
            // report the same colour.
            listener.onColorChanged(position, Color.alpha(color), color);
            if (action == MotionEvent.ACTION_UP) {
                listener.onColorSelected(color);
            }
        }
        return true;
    }

    private int colorAt(int position) {
        // Example: position 50 gives scaled 3.5, index 3 (green to cyan) and amount 0.5, so rgb(0,
        // 255, 128); position 100 gives scaled 7, the index is capped at 6 so index + 1 stays in
        // the array, and amount 1 yields white.
        float scaled = (COLORS.length - 1) * (float) position / MAX_POSITION;
        int index = Math.min((int) scaled, COLORS.length - 2);
        float amount = scaled - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * amount),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * amount),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * amount));
    }
}

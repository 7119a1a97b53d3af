/*
 * Draws a palette by layering a vertical white-to-clear-to-black shade over a horizontal hue
 * gradient, and works out the picked colour arithmetically in colorAt instead of reading pixels
 * back. onSizeChanged rebuilds the shader for the current size, onDraw paints it and the ring, and
 * onTouchEvent clamps the touch point, stores the colour and the ring position, then redraws.
 */
package com.solsalin.christmasgreetingcards.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour palette: hue runs from left to right, and from top to bottom each hue goes from white
 * through the pure hue (the middle) to black. Touching or dragging picks the colour under the
 * finger, marked with a ring; getColor returns it (white before the first touch).
 */
public class ColorPicker extends View {
    /**
     * Seven evenly spaced stops with red at both ends, so the gradient wraps the whole hue circle;
     * colorAt relies on the same even spacing when it maps x to 0 to 360 degrees.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final Paint palettePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;
    /**
     * Negative means no touch yet, and onDraw skips the ring while markerX is below 0.
     */
    private float markerX = -1;
    private float markerY = -1;

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        markerPaint.setStyle(Paint.Style.STROKE);
        // 3 dp converted to pixels with the screen density.
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Shader hues = new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP);
        // At the top opaque white hides the hues, at the middle the fully transparent stop lets
        // the pure hue show, and at the bottom black hides them again; the coordinates are in
        // pixels, so this is rebuilt whenever the size changes.
        Shader shade = new LinearGradient(0, 0, 0, h, new int[]{Color.WHITE, Color.TRANSPARENT, Color.BLACK},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        palettePaint.setShader(new ComposeShader(hues, shade, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), palettePaint);
        if (markerX >= 0) {
            // The ring is black on light colours and white on dark ones.
            markerPaint.setColor(markerY < getHeight() / 2f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(markerX, markerY, 10 * getResources().getDisplayMetrics().density, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // While the finger is down the parent may not take over the gesture; the request is
            // lifted on ACTION_UP.
            getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
            // Clamping means a drag past an edge keeps picking the edge colour.
            markerX = Math.max(0, Math.min(getWidth(), event.getX()));
            markerY = Math.max(0, Math.min(getHeight(), event.getY()));
            color = colorAt(markerX, markerY);
            invalidate();
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private int colorAt(float x, float y) {
        // Example: width 360 and x 90 give hue 90; x equal to the width gives 360, which the
        // modulo turns back into red.
        float hue = getWidth() > 0 ? 360f * x / getWidth() : 0;
        float level = getHeight() > 0 ? y / getHeight() : 0;
        int pure = Color.HSVToColor(new float[]{hue % 360f, 1f, 1f});
        // Example: pure red with level 0.25 gives amount 0.5, so the green and blue channels
        // become 255 - 255 * 0.5 = 127.5, rounded to 128, giving rgb(255, 128, 128).
        if (level < 0.5f) {
            return blend(Color.WHITE, pure, level * 2);
        }
        return blend(pure, Color.BLACK, (level - 0.5f) * 2);
    }

    /**
     * Linear blend per channel: amount 0 returns from, 1 returns to; Color.rgb makes the result
     * always opaque.
     */
    private static int blend(int from, int to, float amount) {
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * amount),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * amount),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * amount));
    }
}

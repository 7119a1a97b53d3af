package com.solsalin.christmasgreetingcards.customview;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that always fits its box: the size given to setTextSize is the largest size tried, and
 * the text shrinks (never below the size given to setMinTextSize) until every line and every word
 * fit the box. It is drawn in up to four passes: outer shadow, stroke, fill (a vertical gradient
 * when one is set) and inner shadow.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private float maxTextSize;
    private float minTextSize;
    /**
     * Starts true so that the first layout fits the text.
     */
    private boolean needsResize = true;

    private int gradientStartColor;
    private int gradientCenterColor;
    private int gradientEndColor;

    private float outerShadowRadius;
    private float outerShadowDx;
    private float outerShadowDy;
    private int outerShadowColor;

    private float innerShadowRadius;
    private float innerShadowDx;
    private float innerShadowDy;
    private int innerShadowColor;

    private float strokeWidth;
    private int strokeColor;

    /**
     * True while onDraw switches the paint colour between passes, so those switches neither
     * redraw nor relayout the view.
     */
    private boolean frozen;

    public AutoResizeTextView(Context context) {
        super(context);
        // The text size from XML or the theme, read after super has applied it, becomes the first
        // upper bound.
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    /**
     * The size becomes the upper bound of the fitting; the text is then fitted again.
     */
    @Override
    public void setTextSize(int unit, float size) {
        // Stored in pixels, the unit that resizeText compares with getTextSize.
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
        requestResize();
    }

    /**
     * The lower bound, in sp like setTextSize(float).
     */
    public void setMinTextSize(float size) {
        // Until this is called, minTextSize is 0, so the text may shrink down to 0 px.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        requestResize();
    }

    /**
     * A vertical gradient from start (top) through center to end (bottom) replaces the text
     * colour. All three 0 means no gradient.
     */
    public void setGradientColors(int start, int center, int end) {
        gradientStartColor = start;
        gradientCenterColor = center;
        gradientEndColor = end;
        invalidate();
    }

    public void setOuterShadow(int radius, int dx, int dy, int color) {
        outerShadowRadius = radius;
        outerShadowDx = dx;
        outerShadowDy = dy;
        outerShadowColor = color;
        invalidate();
    }

    public void clearOuterShadow() {
        outerShadowColor = 0;
        invalidate();
    }

    public void setInnerShadow(int radius, int dx, int dy, int color) {
        innerShadowRadius = radius;
        innerShadowDx = dx;
        innerShadowDy = dy;
        innerShadowColor = color;
        invalidate();
    }

    public void clearInnerShadow() {
        innerShadowColor = 0;
        invalidate();
    }

    /**
     * A width of 0 or a colour of 0 draws no stroke.
     */
    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Letter spacing in ems, as TextView.setLetterSpacing.
     */
    public void setLetterSpace(float spacing) {
        setLetterSpacing(spacing);
        requestResize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        requestResize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestResize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real change of size marks the text for fitting. onLayout's changed flag also
        // covers moves.
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // changed is also true when the view has only moved, and then the text is fitted again.
        if (changed || needsResize) {
            resizeText();
        }
    }

    private void requestResize() {
        needsResize = true;
        // While onDraw runs, only the flag is set, and the fit waits for the next layout.
        if (!frozen) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Binary search, to half a pixel, for the largest size between the two bounds that fits.
     */
    private void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the view has a box, needsResize stays true, so the next layout tries again.
        if (width <= 0 || height <= 0 || getText() == null) {
            return;
        }
        needsResize = false;
        // min keeps the search range valid when the lower bound was set above the upper one.
        float low = Math.min(minTextSize, maxTextSize);
        float high = maxTextSize;
        float size;
        // Text that fits at the largest size skips the search.
        if (fits(high, width, height)) {
            size = high;
        } else {
            // Example: from 8 to 40 px the gap of 32 halves six times to 0.5. low is then either a
            // size that fitted or the lower bound, and the lower bound is used even when it does
            // not fit.
            while (high - low > 0.5f) {
                float mid = (low + high) / 2;
                if (fits(mid, width, height)) {
                    low = mid;
                } else {
                    high = mid;
                }
            }
            size = low;
        }
        // Setting an unchanged size would only start another layout pass.
        if (size != getTextSize()) {
            // Calling super leaves maxTextSize alone. The overridden setTextSize would make the
            // fitted size the new upper bound.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(float size, int width, int height) {
        // A copy, so measuring at trial sizes never changes the paint used for drawing.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        // A word wider than the box would be split across lines, so it does not fit.
        for (String word : getText().toString().split("\\s+")) {
            if (paint.measureText(word) > width) {
                return false;
            }
        }
        // The height is measured with the view's own line spacing and font padding, wrapped at the
        // box width.
        StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        int textColor = getCurrentTextColor();
        // Each setTextColor below would otherwise invalidate the view and schedule yet another
        // draw, every frame.
        frozen = true;

        if (outerShadowColor != 0) {
            drawShifted(canvas, outerShadowColor, outerShadowDx, outerShadowDy, outerShadowRadius, null);
        }

        if (strokeWidth > 0 && strokeColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            // Back to FILL, so the fill and inner-shadow passes fill the glyphs.
            paint.setStyle(Paint.Style.FILL);
        }

        // The outer shadow and stroke passes changed the colour, so the text colour is restored
        // before the fill pass.
        setTextColor(textColor);
        if (gradientStartColor != 0 || gradientCenterColor != 0 || gradientEndColor != 0) {
            paint.setShader(new LinearGradient(0, getCompoundPaddingTop(), 0, getHeight() - getCompoundPaddingBottom(),
                    new int[]{gradientStartColor, gradientCenterColor, gradientEndColor}, null, Shader.TileMode.CLAMP));
        }
        super.onDraw(canvas);
        // The shader is cleared so the inner shadow and the next frame's shadow and stroke draw in
        // plain colour.
        paint.setShader(null);

        if (innerShadowColor != 0) {
            // The shadow colour fills the glyphs on a layer, then the glyphs moved by the offset
            // are cut out of it, which leaves the shadow along the inside edges.
            int layer = canvas.saveLayer(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight(), null);
            setTextColor(innerShadowColor);
            super.onDraw(canvas);
            drawShifted(canvas, innerShadowColor, innerShadowDx, innerShadowDy, innerShadowRadius,
                    new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.restoreToCount(layer);
            // Restored so that getCurrentTextColor reads the text colour again on the next frame.
            setTextColor(textColor);
        }
        frozen = false;
    }

    private void drawShifted(Canvas canvas, int color, float dx, float dy, float radius, PorterDuffXfermode mode) {
        TextPaint paint = getPaint();
        canvas.save();
        canvas.translate(dx, dy);
        if (radius > 0) {
            // BlurMaskFilter needs a radius above 0. A radius of 0 gives a hard-edged copy.
            paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }
        // A null mode is normal drawing, which the outer shadow uses.
        paint.setXfermode(mode);
        setTextColor(color);
        super.onDraw(canvas);
        paint.setXfermode(null);
        // Cleared so that later passes draw sharp and with normal blending.
        paint.setMaskFilter(null);
        canvas.restore();
    }

    @Override
    public void invalidate() {
        // All three overloads are guarded, since the colour and paint changes in onDraw may reach
        // any of them.
        if (!frozen) {
            super.invalidate();
        }
    }

    @Override
    public void invalidate(Rect dirty) {
        if (!frozen) {
            super.invalidate(dirty);
        }
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        if (!frozen) {
            super.invalidate(l, t, r, b);
        }
    }

    @Override
    public void requestLayout() {
        if (!frozen) {
            super.requestLayout();
        }
    }
}

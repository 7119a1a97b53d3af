package com.solsalin.christmasgreetingcards.customimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The photo of a collage cell. A new image fills the cell (centred, cropped to cover it); one
 * finger pans it and two fingers zoom it (up to five times the fill size), and the image always
 * keeps covering the cell. flip mirrors it horizontally.
 */
public class CustomImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 5f;

    private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
    private final Matrix imageMatrix = new Matrix();
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private OnCustomImageViewListener listener;
    private float fillScale = 1f;
    private boolean fitted;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragged;

    public interface OnCustomImageViewListener {
        /**
         * The zoom in percent of the fill size, after a pinch.
         */
        void onValueChanged(int value);

        /**
         * A finger went down on the image.
         */
        void onTouched();

        /**
         * A tap (down and up without dragging).
         */
        void onViewClick(View view);
    }

    public CustomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                // The zoom stays between the fill size and MAX_ZOOM times it.
                float target = Math.max(fillScale, Math.min(fillScale * MAX_ZOOM, current * factor));
                factor = target / current;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepCovering();
                if (listener != null) {
                    listener.onValueChanged(Math.round(100 * target / fillScale));
                }
                return true;
            }
        });
    }

    public void setOnCustomImageViewListner(OnCustomImageViewListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the image (file://, content://, assets:// or http URI) through the image loader.
     */
    public void setImagePath(String uri) {
        ImageLoader.getInstance().displayImage(uri, this, displayOptions);
    }

    public void clear() {
        ImageLoader.getInstance().cancelDisplayTask(this);
        setImageDrawable(null);
    }

    /**
     * Mirrors the image around the cell's vertical centre line; the mirror is part of the drawn
     * image, so it shows in a capture.
     */
    public void flip() {
        imageMatrix.postScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(imageMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitted = false;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitted = false;
        fitImage();
    }

    /**
     * Scales the image to cover the view and centres it.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (fitted || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        fitted = true;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        fillScale = Math.max((float) getWidth() / width, (float) getHeight() / height);
        imageMatrix.reset();
        imageMatrix.postScale(fillScale, fillScale);
        imageMatrix.postTranslate((getWidth() - width * fillScale) / 2f, (getHeight() - height * fillScale) / 2f);
        setImageMatrix(imageMatrix);
    }

    private float currentScale() {
        Drawable drawable = getDrawable();
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(bounds);
        return bounds.width() / drawable.getIntrinsicWidth();
    }

    /**
     * Moves the image back so that no gap shows at any edge.
     */
    private void keepCovering() {
        Drawable drawable = getDrawable();
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragged = false;
                if (listener != null) {
                    listener.onTouched();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragged = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                if (getDrawable() != null && fitted && event.getPointerCount() == 1 && dragged) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovering();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down continues the drag from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    performClick();
                    if (listener != null) {
                        listener.onViewClick(this);
                    }
                }
                break;
        }
        if (getDrawable() != null && fitted) {
            scaleDetector.onTouchEvent(event);
        }
        getParent().requestDisallowInterceptTouchEvent(dragged);
        return true;
    }
}

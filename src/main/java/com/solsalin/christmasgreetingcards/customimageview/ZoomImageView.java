package com.solsalin.christmasgreetingcards.customimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solsalin.christmasgreetingcards.data.ImageBean;

/**
 * A photo slot on a card. It places itself in its RelativeLayout parent from its ImageBean (X and
 * Y as left and top margins, WIDTH x HEIGHT) and shows the bean's photo, scaled to cover the slot.
 * A tap asks the ZoomLayoutListener for a photo (onSelected while the slot is empty,
 * onSelectedById once it has one). Dragging pans and pinching zooms the photo (up to five times
 * the covering size); it always keeps covering the slot. Each finished pan or zoom, and each new
 * photo from setImageUri(uri, false), reports (old copy, new copy) of the bean to the
 * ZoomEntityChangeListener; the pan and zoom travel in the bean (zoom, centerX, centerY).
 * setImageBeanEntity, used when placing the slot and by undo/redo, reports nothing.
 */
public class ZoomImageView extends RelativeLayout {
    private static final float MAX_ZOOM = 5f;

    private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .resetViewBeforeLoading(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
    private final ImageView imageView;
    private final Matrix imageMatrix = new Matrix();
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    /**
     * Only ever replaced, never changed in place (except its id), so the copies handed out stay
     * as they were.
     */
    private ImageBean imageBean;
    private String shownUrl;
    private float fillScale = 1f;
    private ZoomLayoutListener layoutListener;
    private ZoomEntityChangeListener entityChangeListener;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean moved;

    public interface ZoomLayoutListener {
        void onSelectedById(int viewId);

        void onSelected(View view);
    }

    public interface ZoomEntityChangeListener {
        void onEntityChanged(ImageBean oldEntity, ImageBean newEntity);
    }

    public ZoomImageView(Context context) {
        super(context);
        // A light veil marks the empty slot; the photo covers it.
        setBackgroundColor(0x66FFFFFF);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float target = Math.max(fillScale, Math.min(fillScale * MAX_ZOOM, current * detector.getScaleFactor()));
                imageMatrix.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
                keepCovering();
                return true;
            }
        });
    }

    public void setOnZoomLayoutListner(ZoomLayoutListener listener) {
        this.layoutListener = listener;
    }

    public void setOnZoomImageEntityChangeListener(ZoomEntityChangeListener listener) {
        this.entityChangeListener = listener;
    }

    /**
     * Returns the bean the slot shows now; the view keeps it unchanged afterwards.
     */
    public ImageBean getImageBeanEntity() {
        return imageBean;
    }

    /**
     * Shows a copy of the bean: its place, size, photo, pan and zoom. Nothing is reported.
     */
    public void setImageBeanEntity(ImageBean bean) {
        imageBean = copy(bean);
        LayoutParams params = new LayoutParams(bean.getWIDTH(), bean.getHEIGHT());
        params.leftMargin = bean.getX();
        params.topMargin = bean.getY();
        setLayoutParams(params);
        showPhoto();
    }

    /**
     * The view's id is also the bean's id, which the editor's history uses to find the view.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        if (imageBean != null) {
            imageBean.setId(id);
        }
    }

    /**
     * Shows a new photo, covering and centred. With restore false the change is reported.
     */
    public void setImageUri(Uri uri, boolean restore) {
        ImageBean oldBean = copy(imageBean);
        ImageBean newBean = copy(imageBean);
        newBean.setUrl(uri.toString());
        newBean.setZoom(0);
        newBean.setCenterX(0);
        newBean.setCenterY(0);
        if (!restore && entityChangeListener != null) {
            entityChangeListener.onEntityChanged(oldBean, newBean);
        }
        imageBean = copy(newBean);
        showPhoto();
    }

    private static ImageBean copy(ImageBean bean) {
        try {
            return (ImageBean) bean.clone();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads the bean's photo when it is not the one shown, else only applies its pan and zoom.
     */
    private void showPhoto() {
        String url = imageBean.getUrl();
        if (url == null || url.isEmpty()) {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
            shownUrl = null;
        } else if (!url.equals(shownUrl)) {
            shownUrl = url;
            ImageLoader.getInstance().displayImage(url, imageView, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    applyPanZoom();
                }
            });
        } else {
            applyPanZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyPanZoom();
    }

    private boolean hasPhoto() {
        Drawable drawable = imageView.getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    /**
     * Rebuilds the image matrix from the bean: covering scale times zoom, with the bean's centre
     * point at the slot's centre.
     */
    private void applyPanZoom() {
        if (!hasPhoto()) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        fillScale = Math.max((float) getWidth() / width, (float) getHeight() / height);
        boolean set = imageBean.getZoom() > 0;
        float scale = fillScale * (set ? Math.min(MAX_ZOOM, Math.max(1f, imageBean.getZoom())) : 1f);
        float centerX = set ? imageBean.getCenterX() : 0.5f;
        float centerY = set ? imageBean.getCenterY() : 0.5f;
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(getWidth() / 2f - centerX * width * scale, getHeight() / 2f - centerY * height * scale);
        keepCovering();
    }

    private float currentScale() {
        Drawable drawable = imageView.getDrawable();
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(bounds);
        return bounds.width() / drawable.getIntrinsicWidth();
    }

    private void keepCovering() {
        Drawable drawable = imageView.getDrawable();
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
        imageView.setImageMatrix(imageMatrix);
    }

    /**
     * Reports the pan and zoom now shown when they differ from the bean's.
     */
    private void reportPanZoom() {
        Drawable drawable = imageView.getDrawable();
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        inverse.mapPoints(center);
        ImageBean oldBean = copy(imageBean);
        ImageBean newBean = copy(imageBean);
        newBean.setZoom(currentScale() / fillScale);
        newBean.setCenterX(center[0] / drawable.getIntrinsicWidth());
        newBean.setCenterY(center[1] / drawable.getIntrinsicHeight());
        float oldZoom = oldBean.getZoom() > 0 ? oldBean.getZoom() : 1f;
        float oldCenterX = oldBean.getZoom() > 0 ? oldBean.getCenterX() : 0.5f;
        float oldCenterY = oldBean.getZoom() > 0 ? oldBean.getCenterY() : 0.5f;
        if (Math.abs(newBean.getZoom() - oldZoom) < 0.001f && Math.abs(newBean.getCenterX() - oldCenterX) < 0.001f
                && Math.abs(newBean.getCenterY() - oldCenterY) < 0.001f) {
            return;
        }
        if (entityChangeListener != null) {
            entityChangeListener.onEntityChanged(oldBean, newBean);
        }
        imageBean = copy(newBean);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean photo = hasPhoto();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (photo && moved && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovering();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                    if (layoutListener != null) {
                        if (photo) {
                            layoutListener.onSelectedById(getId());
                        } else {
                            layoutListener.onSelected(this);
                        }
                    }
                } else if (photo) {
                    reportPanZoom();
                }
                break;
        }
        if (photo) {
            scaleDetector.onTouchEvent(event);
        }
        getParent().requestDisallowInterceptTouchEvent(moved);
        return true;
    }
}

/*
 * Builds one image cell of a card. The constructor inflates a layout, finds its maskable frame and
 * only then places a custom image view inside it, since that step adds the view to the frame. A
 * rounded-rectangle mask, per-side padding and background cues adjust how the cell looks. Touches
 * on the image go to an optional listener along with this cell's id.
 */
package clipart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.customimageview.CustomImageView;
import com.solsalin.christmasgreetingcards.customview.MaskableFrameLayout;

import java.util.List;

public class CardImageLayout extends LinearLayout {
    private Activity activity;
    private CustomImageView imageView;
    private ShapeDrawable shapeDrawable;
    private float[] cornerRadii;
    /**
     * Per-side padding factors in left, top, right, bottom order. Each is cast to double, so each
     * element must be a Double.
     */
    private List margins;

    /**
     * May be null, in which case image touches are ignored.
     */
    private ImageTouchListener imageTouchListener;

    public CardImageLayout(Activity activity, List list) {
        super(activity);

        this.activity = activity;
        this.margins = list;

        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_card_image, this, true);

        maskFrame = (MaskableFrameLayout) findViewById(R.id.frame_for_mask_bg);

        initViews(activity);
    }

    private MaskableFrameLayout maskFrame;

    public LayoutInflater inflater;

    private void initViews(Activity activity) {
        shapeDrawable = new ShapeDrawable();
        // Eight values, an x and a y radius for each of the four corners.
        cornerRadii = new float[8];

        imageView = new CustomImageView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);

        maskFrame.addView(imageView);

        // Only onTouched does anything; the value-change and view-click callbacks are empty.
        imageView.setOnCustomImageViewListner(new CustomImageView.OnCustomImageViewListener() {
            public void onValueChanged(int paramAnonymousInt) {
            }

            public void onTouched() {
                // getId() is this cell's id, so one listener can tell which cell was touched.
                if (imageTouchListener != null)
                    imageTouchListener.onImageClick(getId(), CardImageLayout.this);
            }

            @Override
            public void onViewClick(View view) {
            }

        });
    }

    public void clearImage() {
        imageView.clear();
    }

    public void applyBackground() {
        setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_sticker_border));
    }

    /**
     * Every corner gets the same radius; 20 rounds each corner by 20 on both axes. The shape is
     * painted opaque black and given to the frame as its mask.
     */
    public void setCornerRadious(int paramint) {
        float cornerRadius = paramint;

        cornerRadii[0] = cornerRadius;
        cornerRadii[1] = cornerRadius;
        cornerRadii[2] = cornerRadius;
        cornerRadii[3] = cornerRadius;
        cornerRadii[4] = cornerRadius;
        cornerRadii[5] = cornerRadius;
        cornerRadii[6] = cornerRadius;
        cornerRadii[7] = cornerRadius;

        // Null inset and inner radii give a solid rounded rectangle with no hole.
        shapeDrawable.setShape(new RoundRectShape(cornerRadii, null, null));
        shapeDrawable.getPaint().setColor(Color.BLACK);
        maskFrame.setMask(shapeDrawable);
        invalidate();
    }

    public void setImage(String path) {
        imageView.setImagePath(path);
    }

    /**
     * Marks this cell as the first of a swap with an orange frame (the padding around the image).
     * Like the selection border it is a background, so the next cell touch or a cleared selection
     * removes it, and it never shows in the exported collage.
     */
    public void startSwap() {
        setBackgroundColor(0xFFFF9800);
    }

    /**
     * Mirrors the cell's image horizontally; the mirror is part of the drawn image.
     */
    public void flip() {
        imageView.flip();
    }

    /**
     * Receives the touched cell's id and the cell itself.
     */
    public interface ImageTouchListener {
        void onImageClick(int id, View view);
    }

    // Padding per side is the given value scaled by that side's factor
    public void setMargin(int value){

        // Factors 1.0, 0.5, 1.0, 0.5 with value 7 give padding 7, 3, 7, 3, since each product is
        // truncated toward zero.
        double clp = value;
        setPadding((int)((double)margins.get(0)*clp), (int)((double)margins.get(1)*clp),
                (int)((double)margins.get(2)*clp),(int)((double)margins.get(3)*clp));
    }

    public void setOnImageTouchListener(ImageTouchListener _ImageTouch){
        imageTouchListener = _ImageTouch;
    }

}

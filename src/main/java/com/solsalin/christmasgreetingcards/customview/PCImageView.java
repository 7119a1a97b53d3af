package com.solsalin.christmasgreetingcards.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view of a sticker and of a layer row's drag handle.
 */
public class PCImageView extends AppCompatImageView {

    /**
     * Only the three standard view constructors. Nothing is added to AppCompatImageView.
     */
    public PCImageView(Context context) {
        super(context);
    }

    public PCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PCImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

package com.solsalin.christmasgreetingcards.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Small icon handle on a sticker or text box (delete, rotate, resize, flip, edit).
 */
public class PCButton extends AppCompatImageView {

    /**
     * Only the three standard view constructors. Nothing is added to AppCompatImageView.
     */
    public PCButton(Context context) {
        super(context);
    }

    public PCButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PCButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

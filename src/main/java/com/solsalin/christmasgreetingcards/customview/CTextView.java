package com.solsalin.christmasgreetingcards.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

/**
 * The app's text view. setFontStyle takes a font file name inside assets/Font/ (the f_* string
 * resources hold such names, e.g. "bold.ttf"); each typeface is loaded once and cached.
 */
public class CTextView extends AppCompatTextView {
    /**
     * Shared by every instance and keyed by file name. Entries are never removed.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public CTextView(Context context) {
        super(context);
    }

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A font that is not in the assets leaves the current typeface in place.
     */
    public void setFontStyle(String fontFileName) {
        Typeface typeface = typefaces.get(fontFileName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(getContext().getAssets(), "Font/" + fontFileName);
            } catch (RuntimeException e) {
                return;
            }
            typefaces.put(fontFileName, typeface);
        }
        setTypeface(typeface);
    }
}

/*
 * Groups theme attribute resource ids into five fixed public arrays for code that reads styled
 * values in bulk. The class has only static fields and is abstract, so it is used through its
 * name, not an instance.
 */
package com.solsalin.christmasgreetingcards;

public abstract class AttributeIds {
    /**
     * One attribute only: the button border color.
     */
    public static final int[] singleAttrIds = new int[]{R.attr.buttonBorderColor};
    /**
     * Ten attributes, mostly bar, border, fill and ripple colors; each id's position is its index
     * in the array.
     */
    public static final int[] firstAttrIds = new int[]{R.attr.barColor,
            R.attr.borderStartColor, R.attr.borderEndColor,
            R.attr.buttonColor, R.attr.fillColor, R.attr.highlightSelectedColor,
            R.attr.location1Color, R.attr.location2Color, R.attr.rippleColor,
            R.attr.underlineColor
    };
    /**
     * Fifteen attributes for button states, center, corner and image-view colors.
     */
    public static final int[] secondAttrIds = new int[]{
            R.attr.buttonBorderDisabledColor,
            R.attr.buttonRippleColor,
            R.attr.buttonRippleColorEnabled,
            R.attr.buttonRippleDisabledColor,
            R.attr.buttonTextColor,
            R.attr.centerColor,
            R.attr.centerEndColor,
            R.attr.cornerBackgroundColor,
            R.attr.cornerColor,
            R.attr.cornerDotBackgroundColor,
            R.attr.cornerDotForegroundColor,
            R.attr.imageViewBackground,
            R.attr.imageViewBackgroundOverlay,
            R.attr.imageViewForeground,
            R.attr.lineColor
    };
    /**
     * Three attributes: border, dot and grid colors.
     */
    public static final int[] thirdAttrIds = new int[]{R.attr.borderColor, R.attr.dotColor, R.attr.gridColor};
    /**
     * Ten attributes: nine gradient positions, from corners to center, plus an overlay fill color.
     */
    public static final int[] fourthAttrIds = new int[]{
            R.attr.topLeftGradientColor,
            R.attr.topRightGradientColor,
            R.attr.bottomLeftGradientColor,
            R.attr.bottomRightGradientColor,
            R.attr.centerLeftGradientColor,
            R.attr.centerRightGradientColor,
            R.attr.centerTopGradientColor,
            R.attr.centerBottomGradientColor,
            R.attr.centerInsideGradientColor,
            R.attr.overlayFillColor
    };
}

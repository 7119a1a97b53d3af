/*
 * Lists the card editor's tools and crop ratios as bare constants; ordinal() and values() follow
 * declaration order, so reordering constants changes their ordinals.
 */
package com.solsalin.christmasgreetingcards.data;

public enum EditTool {
    STICKER,
    TEXT,
    FRAME,
    BACKGROUND,
    MASK,
    PAINT,
    FILTER,
    ADJUST,
    SIZE,
    PHOTO,
    BRAND,
    TEMPLATES,
    WORDING,
    BRIGHTNESS,
    CONTRAST,
    SATURATION,
    SHARPEN,
    BLUR,
    FREE,
    CROP_1_1,
    CROP_3_2,
    CROP_5_4,
    CROP_4_5,
    CROP_16_9,
    CROP_9_16,
    COLLAGE,
    SPACING,
    RATIO,
    SWAP,
    DELETE,
    FLIP;

}

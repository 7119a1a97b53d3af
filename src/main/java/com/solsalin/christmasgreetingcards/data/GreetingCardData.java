/*
 * Models a greeting card as a Serializable object: a background image held as PNG bytes, plus
 * lists of clip-art and text layers whose entities carry position, size, rotation, colors and
 * layout parameters. Static factories build those entities in three ways: fresh defaults, a
 * field-by-field copy of an existing entity, and a conversion from a template entity whose
 * coordinates are rescaled from the template's background bitmap to the size of an on-screen
 * layout. Bitmaps pass through FileCache in both directions, so no field holds an android Bitmap
 * object.
 */
package com.solsalin.christmasgreetingcards.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import app.support.FileCache;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

public class GreetingCardData implements Serializable {
    /**
     * Changing this value stops previously serialized cards from deserializing into this class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Background image as bytes from FileCache.toPngBytes, kept as bytes because
     * android.graphics.Bitmap is not Serializable; null until setBackground(Context, Bitmap) is
     * called.
     */
    private byte[] bitmap;
    /**
     * Readable through getBackground() but not written by any method here; setBackground(Context,
     * Bitmap) fills the byte array instead, leaving this field as it was.
     */
    private String background;
    private List<ClipArtEntity> ClipArt;
    private List<TextArtEntity> TextArt;

    public String getBackground() {
        return background;
    }

    /**
     * Decodes the stored bytes through FileCache on each call and returns null when no background
     * bytes have been stored.
     */
    public Bitmap getBackground(Context context) {
        if(bitmap==null) return null ;
        return FileCache.getInstance(context).toBitmap(bitmap);
    }

    /**
     * Returns the stored list itself, so callers that modify it change this card's layers; null if
     * setClipArt was never called.
     */
    public List<ClipArtEntity> getClipArt() {
        return ClipArt;
    }

    public List<TextArtEntity> getTextArt() {
        return TextArt;
    }

    /**
     * Encodes the bitmap to bytes at call time and replaces any earlier bytes; the String
     * background field is not changed.
     */
    public void setBackground(Context context, Bitmap background) {
        this.bitmap=FileCache.getInstance(context).toPngBytes(background);
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list are seen
     * through getClipArt().
     */
    public void setClipArt(List<ClipArtEntity> ClipArt) {
        this.ClipArt = ClipArt;
    }

    public void setTextArt(List<TextArtEntity> TextArt) {
        this.TextArt = TextArt;
    }
    /**
     * Default sticker at (25,25) with size 50x50, opaque, not flipped, effectId -1 and no layout
     * params.
     */
    public static GreetingCardData.ClipArtEntity getDefaultClipArt(String url){
        GreetingCardData.ClipArtEntity clipArtEntity = new GreetingCardData.ClipArtEntity();
        // ClipArtEntity has no setters for x_position, y_position, width or height, so the
        // factories here write those fields directly, which the enclosing class is allowed to do.
        clipArtEntity.x_position = 25;
        clipArtEntity.y_position = 25;
        clipArtEntity.setZ_position(0);
        clipArtEntity.width = 50;
        clipArtEntity.height = 50;
        clipArtEntity.setRotation(0);
        // Color is the empty string, not null; tag is not set and keeps its "" initializer, while
        // id and no stay at 0 and null.
        clipArtEntity.setColor("");
        clipArtEntity.setAlpha(1.0f);
        clipArtEntity.setFlip(false);
        // getTemplateClipArt also sets -1, whereas getSavedClipArt copies the source's effect id.
        clipArtEntity.setEffectId(-1);
        clipArtEntity.setUrl(url);
        clipArtEntity.setEditable(false);
        clipArtEntity.params = null;
        clipArtEntity.setFreez(false);
        clipArtEntity.setVisible(true);
        return clipArtEntity;
    }
    /**
     * Builds a text layer at (25,35) sized 50x30 with black text, alignment 1, center gravity, no
     * border, shadow, underline or gradient, and a white background at bgOpacity 0. Font, style,
     * border color and gradient colors are empty strings; italic, bold, letter_space and
     * line_space are not set and keep their Java defaults of false and 0. Shadow colors are still
     * filled in, #333333 inner and #000000 outer.
     */
    public static GreetingCardData.TextArtEntity getDefaultTextArt(String text){
        GreetingCardData.TextArtEntity textArtEntity=new GreetingCardData.TextArtEntity();
        textArtEntity.setX_position(25);
        textArtEntity.setY_position(35);
        textArtEntity.setZ_position(0);
        textArtEntity.setWidth(50);
        textArtEntity.setHeight(30);
        textArtEntity.setRotation(0);
        textArtEntity.setFont("");
        textArtEntity.setText(text);
        textArtEntity.setColor("#000000");
        // The other two text factories copy the source's alignment instead of using 1.
        textArtEntity.setAlignment(1);
        textArtEntity.setBorder_color("");
        textArtEntity.setBorder_width(0.0f);
        textArtEntity.setStyle("");
        // Alpha is 1.0f here; getTemplateTextArt sets 255.0f and getSavedTextArt copies whatever
        // the source holds.
        textArtEntity.setAlpha(1.0f);
        textArtEntity.setGradient_start_color("");
        textArtEntity.setGradient_center_color("");
        textArtEntity.setGradient_end_color("");
        textArtEntity.setShadow_inner(false);
        textArtEntity.setShadow_outer(false);
        textArtEntity.setShadow_radius(0.0f);
        textArtEntity.setShadow_x_offset(0.0f);
        textArtEntity.setShadow_y_offset(0.0f);
        textArtEntity.setInner_radius(0.0f);
        textArtEntity.setInner_x_offset(0.0f);
        textArtEntity.setInner_y_offset(0.0f);
        textArtEntity.setShadow_inner_color("#333333");
        textArtEntity.setShadow_outer_color("#000000");
        textArtEntity.setUnderline(false);
        textArtEntity.setFlip(false);
        // With no holder, getParams() on this entity returns null until setParams is called.
        textArtEntity.params = null;

        textArtEntity.setGravity(Gravity.CENTER);
        textArtEntity.setFreez(false);
        textArtEntity.setVisible(true);
        textArtEntity.setBackground("#FFFFFF");
        textArtEntity.setBgOpacity(0.0f);
        textArtEntity.setTag("");
        return textArtEntity;
    }

    /**
     * Returns a new ClipArtEntity with the source's position, z order, size, rotation, color,
     * alpha, flip, effect id, URL, editable, frozen, visible and tag values copied one by one. id,
     * no and the stored bitmap bytes are not copied, so the result keeps 0, null and null for
     * them.
     */
    public static GreetingCardData.ClipArtEntity getSavedClipArt(Context context, GreetingCardData.ClipArtEntity _clipArtEntity) {
        GreetingCardData.ClipArtEntity clipArtEntity = new GreetingCardData.ClipArtEntity();
        clipArtEntity.x_position = _clipArtEntity.getX_position();
        clipArtEntity.y_position = _clipArtEntity.getY_position();
        clipArtEntity.setZ_position(_clipArtEntity.getZ_position());
        clipArtEntity.width = _clipArtEntity.getWidth();
        clipArtEntity.height = _clipArtEntity.getHeight();
        clipArtEntity.setRotation(_clipArtEntity.getRotation());
        clipArtEntity.setColor(_clipArtEntity.getColor());
        clipArtEntity.setAlpha(_clipArtEntity.getAlpha());
        clipArtEntity.setFlip(_clipArtEntity.getFlip());
        clipArtEntity.setEffectId(_clipArtEntity.getEffectId());
        clipArtEntity.setUrl(_clipArtEntity.getUrl());
        clipArtEntity.setEditable(_clipArtEntity.getEditable());
        // A fresh holder is attached even when the source had no params, so the copy's getParams()
        // always delegates to the holder instead of taking the null shortcut; the source's
        // LayoutParams object is passed to the holder, not rebuilt here.
        LayoutParamsHolder params=new LayoutParamsHolder();
        params.setLayoutParams(_clipArtEntity.getParams());
        clipArtEntity.params = params;
        clipArtEntity.setFreez(_clipArtEntity.isFreez());
        clipArtEntity.setVisible(_clipArtEntity.isVisible());
        clipArtEntity.setTag(_clipArtEntity.getTag());
        return clipArtEntity;
    }
    /**
     * Field-by-field copy of a text layer covering geometry, font, text, colors, border, alpha,
     * gradients, shadows, spacing, style flags, gravity, background, opacity and tag; id and no
     * are not copied. Strings are shared by reference, as String is immutable.
     */
    public static GreetingCardData.TextArtEntity getSavedTextArt(GreetingCardData.TextArtEntity _textArtEntity) {
        GreetingCardData.TextArtEntity textArtEntity=new GreetingCardData.TextArtEntity();
        textArtEntity.setX_position(_textArtEntity.getX_position());
        textArtEntity.setY_position(_textArtEntity.getY_position());
        textArtEntity.setZ_position(_textArtEntity.getZ_position());
        textArtEntity.setWidth(_textArtEntity.getWidth());
        textArtEntity.setHeight(_textArtEntity.getHeight());
        textArtEntity.setRotation(_textArtEntity.getRotation());
        textArtEntity.setFont(_textArtEntity.getFont());
        textArtEntity.setText(_textArtEntity.getText());
        textArtEntity.setColor(_textArtEntity.getColor());
        textArtEntity.setAlignment(_textArtEntity.getAlignment());
        textArtEntity.setBorder_color(_textArtEntity.getBorder_color());
        textArtEntity.setBorder_width(_textArtEntity.getBorder_width());
        textArtEntity.setStyle(_textArtEntity.getStyle());
        textArtEntity.setAlpha(_textArtEntity.getAlpha());
        textArtEntity.setGradient_start_color(_textArtEntity.getGradient_start_color());
        textArtEntity.setGradient_center_color(_textArtEntity.getGradient_center_color());
        textArtEntity.setGradient_end_color(_textArtEntity.getGradient_end_color());
        textArtEntity.setShadow_radius(_textArtEntity.getShadow_radius());
        textArtEntity.setInner_radius(_textArtEntity.getInner_radius());
        textArtEntity.setShadow_x_offset(_textArtEntity.getShadow_x_offset());
        textArtEntity.setShadow_y_offset(_textArtEntity.getShadow_y_offset());
        textArtEntity.setInner_x_offset(_textArtEntity.getInner_x_offset());
        textArtEntity.setInner_y_offset(_textArtEntity.getInner_y_offset());
        textArtEntity.setShadow_inner(_textArtEntity.isShadow_inner());
        textArtEntity.setShadow_outer(_textArtEntity.isShadow_outer());
        textArtEntity.setShadow_inner_color(_textArtEntity.getShadow_inner_color());
        textArtEntity.setShadow_outer_color(_textArtEntity.getShadow_outer_color());
        textArtEntity.setUnderline(_textArtEntity.getUnderline());
        textArtEntity.setFlip(_textArtEntity.getFlip());
        // As in getSavedClipArt, the copy always gets its own non-null holder wrapping the
        // source's LayoutParams, which may be null.
        LayoutParamsHolder params=new LayoutParamsHolder();
        params.setLayoutParams(_textArtEntity.getParams());
        textArtEntity.params = params;

        textArtEntity.setGravity(_textArtEntity.getGravity());
        textArtEntity.setFreez(_textArtEntity.isFreez());
        textArtEntity.setVisible(_textArtEntity.isVisible());
        textArtEntity.setUnderline(_textArtEntity.getUnderline());
        textArtEntity.setItalic(_textArtEntity.isItalic());
        textArtEntity.setBold(_textArtEntity.isBold());
        textArtEntity.setLetter_space(_textArtEntity.getLetter_space());
        textArtEntity.setLine_space(_textArtEntity.getLine_space());
        textArtEntity.setBackground(_textArtEntity.getBackground());
        textArtEntity.setBgOpacity(_textArtEntity.getBgOpacity());
        textArtEntity.setTag(_textArtEntity.getTag());
        return textArtEntity;
    }
    /**
     * Converts a clip-art entity read from a template into one placed on the on-screen canvas.
     * Position and size are scaled per axis by content_layout size over backgroundBitmap size;
     * alpha, effect id, editable and params are reset to 1, -1, false and null and the layer is
     * made visible, while z order, rotation, flip and freez are kept. The layout must already be
     * measured, since an unmeasured view reports width and height 0 and every scaled value would
     * then be 0.
     */
    public static GreetingCardData.ClipArtEntity getTemplateClipArt(GreetingCardData.ClipArtEntity clipArtEntity, String pathTemplateStickers, RelativeLayout content_layout, Bitmap backgroundBitmap) {
        GreetingCardData.ClipArtEntity _clipArtEntity = new GreetingCardData.ClipArtEntity();
        // The cast applies only to the getter, so the fraction is dropped first and the rest is
        // int arithmetic with truncating division: x 301.8 on a 1080-wide bitmap in a 720-wide
        // layout gives 301*720/1080 = 216720/1080 = 200, not 201.2. A bitmap width of 0 throws
        // ArithmeticException.
        _clipArtEntity.x_position = (int)clipArtEntity.getX_position()*content_layout.getWidth()/backgroundBitmap.getWidth();
        // Same truncating scale on the vertical axis using heights; a bitmap height of 0 throws
        // ArithmeticException.
        _clipArtEntity.y_position = (int)clipArtEntity.getY_position()*content_layout.getHeight()/backgroundBitmap.getHeight();
        _clipArtEntity.setZ_position(clipArtEntity.getZ_position());
        // Width and height use the same int scaling, e.g. width 150 scaled from 1080 to 720
        // becomes 150*720/1080 = 100.
        _clipArtEntity.width = (int)clipArtEntity.getWidth()*content_layout.getWidth()/backgroundBitmap.getWidth();
        _clipArtEntity.height = (int) clipArtEntity.getHeight()*content_layout.getHeight() / backgroundBitmap.getHeight();
        _clipArtEntity.setRotation(clipArtEntity.getRotation());
        // A null template color becomes the empty string, matching getDefaultClipArt.
        if (clipArtEntity.getColor() != null){
            _clipArtEntity.setColor(clipArtEntity.getColor());
        }else {
            _clipArtEntity.setColor("");
        }
        _clipArtEntity.setAlpha(1f);
        _clipArtEntity.setFlip(clipArtEntity.getFlip());
        _clipArtEntity.setEffectId(-1);
        Log.e("TAG", "pathTemplateStickers: "+pathTemplateStickers  );
        Log.e("TAG", " clipArtEntity.getUrl(in): "+clipArtEntity.getUrl()  );
        // Plain string concatenation with no separator added, so any path separator must already
        // end pathTemplateStickers or start the URL; a null URL yields the path followed by the
        // text "null".
        _clipArtEntity.setUrl(pathTemplateStickers + clipArtEntity.getUrl());
        _clipArtEntity.setEditable(false);
        _clipArtEntity.params = null;
        _clipArtEntity.setFreez(clipArtEntity.isFreez());
        _clipArtEntity.setVisible(true);
        // Null and empty tags both become "", so the result's tag is never null.
        if (clipArtEntity.getTag()!=null && !clipArtEntity.getTag().isEmpty())
            _clipArtEntity.setTag(clipArtEntity.getTag());
        else _clipArtEntity.setTag("");
        return _clipArtEntity;
    }

    /**
     * Converts a template text entity for the on-screen canvas the same way getTemplateClipArt
     * converts clip art: x, y, width and height are scaled with truncating int arithmetic by
     * content_layout size over backgroundBitmap size. Null strings are replaced field by field
     * with fixed fallbacks, and gravity is forced to CENTER, alpha to 255.0f, params to null and
     * the layer to visible.
     */
    public static GreetingCardData.TextArtEntity getTemplateTextArt(GreetingCardData.TextArtEntity textartEntity, String pathTemplatesFonts, RelativeLayout content_layout, Bitmap backgroundBitmap) {
        GreetingCardData.TextArtEntity _textartEntity = new GreetingCardData.TextArtEntity();

        // The cast binds to the getter only; the product and quotient are int, so the division
        // truncates, and a bitmap width of 0 throws ArithmeticException.
        _textartEntity.setX_position((int)textartEntity.getX_position()*content_layout.getWidth()/backgroundBitmap.getWidth());
        // For example, y 200.5 on a 1920-high bitmap with a 1280-high layout gives 200*1280/1920 =
        // 256000/1920 = 133.
        _textartEntity.setY_position((int)textartEntity.getY_position()*content_layout.getHeight()/backgroundBitmap.getHeight());
        _textartEntity.setZ_position(textartEntity.getZ_position());
        _textartEntity.setWidth((int)textartEntity.getWidth()*content_layout.getWidth()/backgroundBitmap.getWidth());
        _textartEntity.setHeight((int)textartEntity.getHeight()*content_layout.getHeight()/backgroundBitmap.getHeight());
        _textartEntity.setRotation(textartEntity.getRotation());
        // Unlike getTemplateClipArt, the tag is copied as is, so a null template tag stays null
        // here.
        _textartEntity.setTag(textartEntity.getTag());
        // The fonts path is prefixed only when a font is present; a null font becomes "" with no
        // path at all.
        if (textartEntity.getFont() != null) {
            _textartEntity.setFont(pathTemplatesFonts + textartEntity.getFont());
        } else {
            _textartEntity.setFont("");
        }
        // Text, style and background fall back to "", "" and "#FFFFFF", so these three, like font,
        // are never null in the result.
        if (textartEntity.getText() != null) {
            _textartEntity.setText(textartEntity.getText());
        } else {
            _textartEntity.setText("");
        }
        if (textartEntity.getColor() != null) {
            _textartEntity.setColor(textartEntity.getColor());
        } else {
            // Color.TRANSPARENT is the int 0, so this stores the string "0"; the fill color can
            // therefore be "0" as well as a #RRGGBB string.
            _textartEntity.setColor(String.valueOf(Color.TRANSPARENT));
        }
        _textartEntity.setAlignment(textartEntity.getAlignment());
        // Border and both shadow colors fall back to #000000, while getDefaultTextArt uses #333333
        // for the inner shadow.
        if (textartEntity.getBorder_color() != null) {
            _textartEntity.setBorder_color(textartEntity.getBorder_color());
        } else {
            _textartEntity.setBorder_color("#000000");
        }
        _textartEntity.setBorder_width(textartEntity.getBorder_width());
        if (textartEntity.getStyle() != null) {
            _textartEntity.setStyle(textartEntity.getStyle());
        } else {
            _textartEntity.setStyle("");
        }
        // Set to 255.0f regardless of the template's own alpha, whereas getDefaultTextArt uses
        // 1.0f.
        _textartEntity.setAlpha(255.0f);
        // The three gradient colors use the same "0" fallback as the fill color.
        if (textartEntity.getGradient_start_color() != null) {
            _textartEntity.setGradient_start_color(textartEntity.getGradient_start_color());
        } else {
            _textartEntity.setGradient_start_color(String.valueOf(Color.TRANSPARENT));
        }
        if (textartEntity.getGradient_center_color() != null) {
            _textartEntity.setGradient_center_color(textartEntity.getGradient_center_color());
        } else {
            _textartEntity.setGradient_center_color(String.valueOf(Color.TRANSPARENT));
        }
        if (textartEntity.getGradient_end_color() != null) {
            _textartEntity.setGradient_end_color(textartEntity.getGradient_end_color());
        } else {
            _textartEntity.setGradient_end_color(String.valueOf(Color.TRANSPARENT));
        }
        _textartEntity.setShadow_radius(textartEntity.getShadow_radius());
        _textartEntity.setShadow_x_offset(textartEntity.getShadow_x_offset());
        _textartEntity.setShadow_y_offset(textartEntity.getShadow_y_offset());
        _textartEntity.setInner_radius(textartEntity.getInner_radius());
        _textartEntity.setInner_x_offset(textartEntity.getInner_x_offset());
        _textartEntity.setInner_y_offset(textartEntity.getInner_y_offset());
        if (textartEntity.getShadow_inner_color() != null){
            _textartEntity.setShadow_inner_color(textartEntity.getShadow_inner_color());
        }else {
            _textartEntity.setShadow_inner_color("#000000");
        }
        if (textartEntity.getShadow_outer_color() != null){
            _textartEntity.setShadow_outer_color(textartEntity.getShadow_outer_color());
        }else {
            _textartEntity.setShadow_outer_color("#000000");
        }
        _textartEntity.setUnderline(textartEntity.getUnderline());
        _textartEntity.setItalic(textartEntity.isItalic());
        _textartEntity.setBold(textartEntity.isBold());
        _textartEntity.setFlip(textartEntity.getFlip());
        _textartEntity.setLine_space(textartEntity.getLine_space());
        _textartEntity.setLetter_space(textartEntity.getLetter_space());
        // With params null, getParams() on the result returns null until setParams is called.
        _textartEntity.params = null;

        // The template's gravity is not read; template text always gets Gravity.CENTER.
        _textartEntity.setGravity(Gravity.CENTER);
        _textartEntity.setFreez(textartEntity.isFreez());
        _textartEntity.setVisible(true);
        _textartEntity.setShadow_inner(textartEntity.isShadow_inner());
        _textartEntity.setShadow_outer(textartEntity.isShadow_outer());
        if (textartEntity.getBackground() != null) {
            _textartEntity.setBackground(textartEntity.getBackground());
        } else {
            _textartEntity.setBackground("#FFFFFF");
        }
        _textartEntity.setBgOpacity(textartEntity.getBgOpacity());
        return _textartEntity;
    }

    /**
     * Serializable state of one clip-art layer: geometry as floats, z order, color string, alpha,
     * flip flags, optional image bytes, URL, effect id, edit and frozen flags, visibility, tag and
     * an optional LayoutParamsHolder. x_position, y_position, width and height have getters but no
     * setters, so in the shown code only the enclosing class's factories write them.
     */
    public static class ClipArtEntity implements Serializable,Cloneable{
        private static final long serialVersionUID = 1L;
        private int id;
        private String no;
        /**
         * Floats, but getTemplateClipArt stores whole numbers in position and size because it
         * scales in int arithmetic.
         */
        private float x_position;
        private float y_position;
        /**
         * Stacking order; each factory either sets 0 or copies the source's value.
         */
        private int z_position;
        private float width;
        private float height;
        private float rotation;
        private String color;
        private float alpha;
        /**
         * flip is set by all three factories; flipX is set by none of them and changes only
         * through setFlipX.
         */
        private boolean flip, flipX;
        /**
         * Optional per-layer image as bytes from FileCache.toPngBytes; null until setBitmap is
         * called.
         */
        private byte[] BITMAP;
        private String url;
        /**
         * getDefaultClipArt and getTemplateClipArt set -1; getSavedClipArt copies it.
         */
        private int effectId;
        private boolean isEditable;
        private boolean freez;
        /**
         * Package-private holder; null means no layout params, and getParams() then returns null.
         */
        LayoutParamsHolder params;
        private boolean visible;
        /**
         * Entities created with new start with an empty tag rather than null.
         */
        private String tag = "";

        public int getId() {
            return id;
        }

        public float getAlpha() {
            return alpha;
        }

        /**
         * Decodes BITMAP through FileCache on every call; returns null when no bytes are stored.
         */
        public Bitmap getBitmap(Context context) {
            if(BITMAP==null) return null ;
            return FileCache.getInstance(context).toBitmap(BITMAP);
        }

        public String getColor() {
            return color;
        }
        public boolean getEditable() {
            return isEditable;
        }
        public int getEffectId() {
            return effectId;
        }

        public boolean getFlip() {
            return flip;
        }

        public boolean isFlipX() {
            return flipX;
        }

        public float getHeight() {
            return height;
        }

        public String getNo() {
            return no;
        }

        /**
         * Returns null only when no holder exists; otherwise returns whatever the holder yields.
         */
        public RelativeLayout.LayoutParams getParams() {
            if(params==null) return null ;
            return params.getLayoutParams();
        }

        public float getRotation() {
            return rotation;
        }

        public String getUrl() {
            return url;
        }

        public float getWidth() {
            return width;
        }

        public float getX_position() {
            return x_position;
        }

        public float getY_position() {
            return y_position;
        }

        public int getZ_position() {
            return z_position;
        }

        public boolean isFreez() {
            return freez;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public void setBitmap(Context context, Bitmap bitmap) {
            this.BITMAP=FileCache.getInstance(context).toPngBytes(bitmap);
        }

        public void setColor(String color) {
            this.color = color;
        }
        public void setEditable(boolean isEditable) {
            this.isEditable = isEditable;
        }
        public void setEffectId(int effectId) {
            this.effectId = effectId;
        }

        public void setFlip(boolean flip) {
            this.flip = flip;
        }

        public void setFlipX(boolean flipX) {
            this.flipX = flipX;
        }

        public void setNo(String no) {
            this.no = no;
        }

        /**
         * Builds a new holder on every call, replacing any earlier holder rather than updating it.
         */
        public void setParams(RelativeLayout.LayoutParams params) {
            this.params = new LayoutParamsHolder();
            this.params.setLayoutParams(params);
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setZ_position(int z_position) {
            this.z_position = z_position;
        }

        public void setFreez(boolean freez) {
            this.freez = freez;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        /**
         * Object.clone makes a shallow copy: the clone shares BITMAP, the params holder and its
         * LayoutParams, and all strings, so changes to the shared LayoutParams or byte array
         * through one entity show through the other.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
        /**
         * Writes each field declared by the runtime class, including the static serialVersionUID,
         * as a "name: value" line. getDeclaredFields returns fields in no guaranteed order, and
         * the byte array prints as its identity string, not its contents.
         */
        @Override
        public String toString() {

            StringBuilder result = new StringBuilder();
            String newLine = System.getProperty("line.separator");

            result.append( this.getClass().getName() );
            result.append( " Object {" );
            result.append(newLine);

            //determine fields declared in this class only (no fields of superclass)
            Field[] fields = this.getClass().getDeclaredFields();

            //print field names paired with their values
            for ( Field field : fields  ) {
                result.append("  ");
                try {
                    result.append( field.getName() );
                    result.append(": ");
                    //requires access to private field:
                    result.append( field.get(this) );
                } catch ( IllegalAccessException ex ) {
                    // On refused access the exception goes to standard output and that field's
                    // line holds only the name and ": ".
                    System.out.println(ex);
                }
                result.append(newLine);
            }
            result.append("}");

            return result.toString();
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
    /**
     * Serializable state of one text layer: geometry, text and font, fill, border, gradient and
     * shadow colors as strings, spacing and style flags, gravity, a background color with its own
     * opacity, tag and an optional LayoutParamsHolder. Unlike ClipArtEntity, every geometry field
     * has a setter, and params is private but still assigned directly by the enclosing factories.
     */
    public static class TextArtEntity implements Serializable,Cloneable{

        private static final long serialVersionUID = 1L;
        private int id;
        private String no;
        private float x_position;
        private float y_position;
        private int z_position;
        private float width;
        private float height;
        private float rotation;
        private String font;
        private String text;
        /**
         * The factories store either a #RRGGBB string or, from getTemplateTextArt's null fallback,
         * "0".
         */
        private String color;
        private int alignment;
        private String border_color;
        private float border_width;
        private String style;
        /**
         * Scale depends on which factory built the entity: 1.0f from getDefaultTextArt, 255.0f
         * from getTemplateTextArt, and a straight copy in getSavedTextArt.
         */
        private float alpha;
        private String gradient_start_color;
        private String gradient_center_color;
        private String gradient_end_color;
        private boolean shadow_inner;
        private boolean shadow_outer;
        private float shadow_radius;
        private float shadow_x_offset;
        private float shadow_y_offset;
        private float inner_radius;
        private float inner_x_offset;
        private float inner_y_offset;
        private String shadow_inner_color;
        private String shadow_outer_color;
        private boolean underline;
        private boolean flip;
        private float letter_space;
        private float line_space;
        private boolean italic;
        private boolean bold;
        /**
         * Null means no layout params, and getParams() then returns null.
         */
        private LayoutParamsHolder params;

        /**
         * An android Gravity value; the factories either set Gravity.CENTER or copy the source's
         * value.
         */
        private int gravity;
        private boolean freez;
        private boolean visible;
        private String background;
        /**
         * Opacity of the background color, kept apart from alpha; getDefaultTextArt sets 0 and the
         * other factories copy the source's value.
         */
        private float bgOpacity;
        /**
         * Starts as "" for entities created with new, but getTemplateTextArt can overwrite it with
         * null.
         */
        private String tag = "";


        public int getAlignment() {
            return alignment;
        }

        public float getAlpha() {
            return alpha;
        }

        public String getBackground() {
            return background;
        }

        public float getBgOpacity() {
            return bgOpacity;
        }


        public String getBorder_color() {
            return border_color;
        }

        public float getBorder_width() {
            return border_width;
        }

        public String getColor() {
            return color;
        }

        public boolean getFlip() {
            return flip;
        }

        public float getLetter_space() {
            return letter_space;
        }

        public float getLine_space() {
            return line_space;
        }

        public String getFont() {
            return font;
        }

        public String getGradient_center_color() {
            return gradient_center_color;
        }

        public String getGradient_end_color() {
            return gradient_end_color;
        }

        public String getGradient_start_color() {
            return gradient_start_color;
        }

        public float getHeight() {
            return height;
        }

        public int getId() {
            return id;
        }

        public float getInner_radius() {
            return inner_radius;
        }

        public float getInner_x_offset() {
            return inner_x_offset;
        }

        public float getInner_y_offset() {
            return inner_y_offset;
        }

        public String getNo() {
            return no;
        }

        public RelativeLayout.LayoutParams getParams() {
            if(params==null) return null ;
            return params.getLayoutParams();
        }

        public float getRotation() {
            return rotation;
        }

        public String getShadow_inner_color() {
            return shadow_inner_color;
        }

        public String getShadow_outer_color() {
            return shadow_outer_color;
        }

        public float getShadow_radius() {
            return shadow_radius;
        }

        public float getShadow_x_offset() {
            return shadow_x_offset;
        }

        public float getShadow_y_offset() {
            return shadow_y_offset;
        }

        public String getStyle() {
            return style;
        }

        public String getTag() {
            return tag;
        }

        public String getText() {
            return text;
        }

        public boolean getUnderline() {
            return underline;
        }

        public float getWidth() {
            return width;
        }

        public float getX_position() {
            return x_position;
        }

        public float getY_position() {
            return y_position;
        }

        public int getZ_position() {
            return z_position;
        }

        public boolean isShadow_inner() {
            return shadow_inner;
        }

        public boolean isShadow_outer() {
            return shadow_outer;
        }

        public int getGravity() {
            return gravity;
        }

        public boolean isBold() {
            return bold;
        }

        public boolean isFreez() {
            return freez;
        }

        public boolean isItalic() {
            return italic;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setAlignment(int alignment) {
            this.alignment = alignment;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public void setBgOpacity(float bgOpacity) {
            this.bgOpacity = bgOpacity;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        public void setBorder_color(String border_color) {
            this.border_color = border_color;
        }

        public void setBorder_width(float border_width) {
            this.border_width = border_width;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setFlip(boolean flip) {
            this.flip = flip;
        }

        public void setLetter_space(float letter_space) {
            this.letter_space = letter_space;
        }

        public void setLine_space(float line_space) {
            this.line_space = line_space;
        }

        public void setFont(String font) {
            this.font = font;
        }

        public void setGradient_center_color(String gradient_center_color) {
            this.gradient_center_color = gradient_center_color;
        }
        public void setTag(String tag) {
            this.tag = tag;
        }
        public void setGradient_end_color(String gradient_end_color) {
            this.gradient_end_color = gradient_end_color;
        }

        public void setGradient_start_color(String gradient_start_color) {
            this.gradient_start_color = gradient_start_color;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setInner_radius(float inner_radius) {
            this.inner_radius = inner_radius;
        }

        public void setInner_x_offset(float inner_x_offset) {
            this.inner_x_offset = inner_x_offset;
        }

        public void setInner_y_offset(float inner_y_offset) {
            this.inner_y_offset = inner_y_offset;
        }

        public void setItalic(boolean italic) {
            this.italic = italic;
        }

        public void setNo(String no) {
            this.no = no;
        }

        /**
         * As in ClipArtEntity.setParams, each call creates a new holder that replaces the old one.
         */
        public void setParams(RelativeLayout.LayoutParams params) {
            this.params = new LayoutParamsHolder();
            this.params.setLayoutParams(params);
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public void setShadow_inner(boolean shadow_inner) {
            this.shadow_inner = shadow_inner;
        }

        public void setShadow_inner_color(String shadow_inner_color) {
            this.shadow_inner_color = shadow_inner_color;
        }

        public void setShadow_outer(boolean shadow_outer) {
            this.shadow_outer = shadow_outer;
        }

        public void setShadow_outer_color(String shadow_outer_color) {
            this.shadow_outer_color = shadow_outer_color;
        }

        public void setShadow_radius(float shadow_radius) {
            this.shadow_radius = shadow_radius;
        }

        public void setShadow_x_offset(float shadow_x_offset) {
            this.shadow_x_offset = shadow_x_offset;
        }

        public void setShadow_y_offset(float shadow_y_offset) {
            this.shadow_y_offset = shadow_y_offset;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUnderline(boolean underline) {
            this.underline = underline;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public void setX_position(float x_position) {
            this.x_position = x_position;
        }

        public void setY_position(float y_position) {
            this.y_position = y_position;
        }

        public void setZ_position(int z_position) {
            this.z_position = z_position;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public void setFreez(boolean freez) {
            this.freez = freez;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        /**
         * Shallow copy through Object.clone; the params holder and all strings are shared with the
         * original.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Same reflective dump as ClipArtEntity.toString, listing this class's declared fields,
         * including serialVersionUID, in unspecified order.
         */
        @Override
        public String toString() {

            StringBuilder result = new StringBuilder();
            String newLine = System.getProperty("line.separator");

            result.append( this.getClass().getName() );
            result.append( " Object {" );
            result.append(newLine);

            //determine fields declared in this class only (no fields of superclass)
            Field[] fields = this.getClass().getDeclaredFields();

            //print field names paired with their values
            for ( Field field : fields  ) {
                result.append("  ");
                try {
                    result.append( field.getName() );
                    result.append(": ");
                    //requires access to private field:
                    result.append( field.get(this) );
                } catch ( IllegalAccessException ex ) {
                    // A refused field is reported on standard output and leaves a line with only
                    // its name.
                    System.out.println(ex);
                }
                result.append(newLine);
            }
            result.append("}");

            return result.toString();
        }

    }
}

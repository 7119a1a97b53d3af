/*
 * Shows one editable text box over a RelativeLayout parent and keeps it in step with a
 * GreetingCardData.TextArtEntity. Touches on the inflated text view drag the box, and the rotate
 * and resize buttons turn and scale it, all by rewriting this view's own margins, size and
 * rotation. When a gesture or a recorded setting ends, the entity is cloned twice, the change goes
 * into the second clone, the pair goes to the EntityChangeListener, and the live entity is then
 * updated. Many settings come in pairs: a plain setter that only redraws, often through
 * refreshRender, and a "Changed" setter that records the entity change. setTextArtEntity must run
 * before any touch or setter, since most paths read entity.
 */
package com.solsalin.christmasgreetingcards.customview;

import app.share.ShareHelper;

import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.data.GreetingCardData;
import com.solsalin.christmasgreetingcards.data.LayoutScaler;

import com.bumptech.glide.request.target.CustomTarget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.io.Serializable;

/**
 * Acts as its own textArtLayout, so getLayoutParams() is cast to RelativeLayout.LayoutParams and
 * the box position lives in its left and top margins; the parent must therefore be a
 * RelativeLayout, which the rotate and drag handlers also cast getParent() to.
 */
public class TextArtView extends RelativeLayout implements Serializable {
    /**
     * Filled once from ShareHelper in the constructor; only index 0 is read, to size a box whose
     * entity carries no usable width or height.
     */
    private int[] screenSize;
    private Activity activity;

    private GreetingCardData.TextArtEntity entity;
    private LayoutInflater inflater;

    /**
     * Cached render state for the two shadows, pushed to the text view by refreshRender. A shadow
     * colour of 0 makes refreshRender clear that shadow even when the entity's shadow flag is on,
     * so both the colour and the flag must be set for a shadow to show.
     */
    private int innerRadius = 0;
    private int innerShadowColor = 0;
    private int innerShadowOffsetX = 5;
    private int innerShadowOffsetY = 5;
    private int outerRadius = 0;
    private int outerShadowColor = 0;
    private int shadowOffsetX = 5;
    private int shadowOffsetY = 5;

    /**
     * Passed to setGradientColors on each refreshRender; setTextColor(int) sets all three to 0,
     * and setTextArtEntity then sets back any gradient colour the entity stores.
     */
    private int gradientCenterColor = -16777216; // siyah
    private int gradientEndColor = -16777216;
    private int gradientStartColor = -16777216;

    /**
     * Baseline captured on the resize button's ACTION_DOWN; each move computes the new size and
     * margins from these rather than from the previous move, so rounding does not build up over a
     * drag.
     */
    private int startHeight;
    private int startWidth;
    private float startLeftMargin;
    private float startTopMargin;

    /**
     * Handed to the text view's setStroke by refreshRender; setTextArtEntity sets both to 0 when
     * the entity has no border colour or a border width of 0 or less.
     */
    private float strokeSize = 1;
    private int strokeColor = 0;

    private TextArtListener textArtListener;
    private EntityChangeListener entityChangeListener;
    private RemoveListener removeListener;
    private TextArtViewXYListener viewXYListener;
    private RelativeLayout parentLayout;
    private RelativeLayout textArtLayout;

    /**
     * Rotation of the box when the rotate button went down; each move adds the finger's swept
     * angle to it.
     */
    private float startRotation;

    /**
     * Shared scratch state for the three gestures, each of which overwrites it on its own
     * ACTION_DOWN: the rotate handler stores the box centre in screen pixels in pivotX and pivotY
     * and the finger's offset from it in downX and downY, the resize handler stores the raw finger
     * position, and the drag handler stores the finger's offset from the current margins.
     */
    private int pivotX;
    private int pivotY;
    private int downX;
    private int downY;

    /**
     * May be null; only when it is set does a resize also cap width and height below 1.25 times
     * the scaler's layout size.
     */
    private LayoutScaler parentLayoutInfo;

    public AutoResizeTextView textView;

    private PCButton deleteButton;
    private PCButton rotateButton;
    private PCButton resizeButton;
    private PCButton editButton;
    private View borderView;
    private View backgroundView;

    /**
     * Nudge directions for moveByDirection, each moving the box by one pixel.
     */
    public enum Direction {
        UP,
        DOWN,
        RIGHT,
        LEFT
    }

    /**
     * Fired by the delete button with the current entity and null; this class does not take itself
     * off the parent there.
     */
    public interface RemoveListener {
        void onRemove(GreetingCardData .TextArtEntity oldEntity, GreetingCardData .TextArtEntity newEntity);
    }

    /**
     * Receives a before clone and an after clone of the entity for each recorded change; the live
     * entity is updated only after the call returns.
     */
    public interface EntityChangeListener {
        void onEntityChanged(GreetingCardData.TextArtEntity oldEntity, GreetingCardData .TextArtEntity newEntity);
    }

    public interface TextArtMoveListener {
    }

    /**
     * onTextTouched is called for every touch event on the text view while isFreez() is false,
     * moves included; onViewSelected comes from the delete button and notifySelected; onTextEdit
     * comes from the edit button and a double tap, carrying the text view's current plain text.
     */
    public interface TextArtListener {
        void onTextTouched(View view, GreetingCardData.TextArtEntity textArtEntity);

        void onViewSelected(View view);

        void onTextEdit(View view, String text);
    }

    /**
     * Reported on every drag move, chosen by whether the snapped margins sit on the parent's
     * centre lines; onNotCentered is also sent when the finger lifts.
     */
    public interface TextArtViewXYListener {
        void onNotCentered();
        void onCenterHorizontal();
        void onCenterVertical();
        void onCenterBoth();
    }

    /**
     * Inflates R.layout.text_art straight into this layout and wires the four control buttons and
     * the text view's drag listener. The entity is not set here, so setTextArtEntity must follow
     * before the first touch reaches any listener.
     */
    public TextArtView(Activity context, LayoutScaler layoutScaler) {
        super(context);
        this.activity = context;
        this.parentLayoutInfo = layoutScaler;
        this.screenSize = new ShareHelper(this.activity).getScreenSize();
        this.textArtLayout = this;
        this.downX = 0;
        this.downY = 0;
        this.pivotX = 0;
        this.pivotY = 0;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.inflater.inflate(R.layout.text_art, this, true);

        // A newly constructed view has no parent yet, so this is null; the rotate and drag
        // handlers read getParent() again on ACTION_DOWN before they use parentLayout.
        this.parentLayout = (RelativeLayout) getParent();
        this.textView = (AutoResizeTextView) findViewById(R.id.autoresized_tv);
        this.textView.setText(this.activity.getString(R.string.text_art));
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setTextSize(400.0f);
        this.textView.setMinTextSize(8.0f);
        this.deleteButton = (PCButton) findViewById(R.id.delete_button);
        this.rotateButton = (PCButton) findViewById(R.id.rotate_button);
        this.resizeButton = (PCButton) findViewById(R.id.resize_button);
        this.editButton = (PCButton) findViewById(R.id.reedit_button);
        this.borderView = findViewById(R.id.view_border);
        this.backgroundView = findViewById(R.id.textView_background);


        // The drag listener sits on the inner text view, so moving the box starts by touching the
        // text, not the border or the buttons.
        this.textView.setOnTouchListener(new DragTouchListener(context));

        this.resizeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While isFreez() is true the method returns true, so the event is consumed and
                // the box is left untouched.
                if (entity.isFreez()) {
                    return entity.isFreez();
                }
                int movedX = (int) event.getRawX();
                int movedY = (int) event.getRawY();

                LayoutParams layoutParams = (LayoutParams) textArtLayout.getLayoutParams();
                // The action is not masked, so pointer-down and pointer-up events of a second
                // finger match none of the three cases and only cause an invalidate.
                int actionMasked = event.getAction();
                if (actionMasked != MotionEvent.ACTION_DOWN) {
                    if (actionMasked == MotionEvent.ACTION_MOVE) {
                        dimControls();
                        // Angle of the drag vector from the down point in screen degrees, brought
                        // into 0 to 360 so the box rotation can be subtracted from it below.
                        float angle = (float) Math.toDegrees(Math.atan2((double) (movedY - downY), (double) (movedX - downX)));
                        if (angle < 0.0f) {
                            angle += 360.0f;
                        }
                        // Projects the finger's drag onto the box's own rotated x and y axes, so
                        // the resize follows the box's orientation. The growth is doubled and the
                        // margin moves back by the same delta, which keeps the centre fixed.
                        // Example: with no rotation, dragging 30 px to the right gives detaX = 30,
                        // so the width grows by 60 and leftMargin drops by 30.
                        int detaX = (int) (Math.sqrt((double) (((movedX - downX) * (movedX - downX)) + ((movedY - downY) * (movedY - downY)))) * Math.cos(Math.toRadians((double) (angle - textArtLayout.getRotation()))));
                        // Same projection on the box's own y axis. Example: with the box rotated
                        // 90 degrees and the finger dragged 40 px down, angle is 90 and angle
                        // minus rotation is 0, so detaX is 40 and detaY is 0: the box's width
                        // grows by 80 even though the finger moved vertically on screen.
                        int detaY = (int) (Math.sqrt((double) ((((movedX - downX) * (movedX - downX)) + ((movedY - downY) * (movedY - downY))))) * Math.sin(Math.toRadians((double) (angle - textArtLayout.getRotation()))));
                        int newWidth = (detaX * 2) + startWidth;
                        int newHeight = (detaY * 2) + startHeight;
                        try {
                            if (parentLayoutInfo != null) {
                                // A new width is taken only above 25 dp, converted to pixels, and
                                // below the scaler's width plus a quarter; otherwise width and
                                // left margin keep their last accepted values, while height is
                                // tested on its own. Example: with a scaler width of 800, widths
                                // from just over 25 dp up to 999 px are accepted.
                                if (newWidth > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, TextArtView.this.getResources().getDisplayMetrics())) {
                                    if (newWidth < parentLayoutInfo.getLayoutWidth() + (parentLayoutInfo.getLayoutWidth() / 4)) {
                                        layoutParams.width = newWidth;
                                        layoutParams.leftMargin = ((int) startLeftMargin) - detaX;
                                    }
                                }

                                if (newHeight > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, TextArtView.this.getResources().getDisplayMetrics())) {
                                    if (newHeight < parentLayoutInfo.getLayoutHeight() + (parentLayoutInfo.getLayoutHeight() / 4)) {
                                        layoutParams.height = newHeight;
                                        layoutParams.topMargin = ((int) startTopMargin) - detaY;
                                    }
                                }
                            } else {
                                if (newWidth > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, TextArtView.this.getResources().getDisplayMetrics())) {
                                    layoutParams.width = newWidth;
                                    layoutParams.leftMargin = ((int) startLeftMargin) - detaX;
                                }
                                if (newHeight > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, TextArtView.this.getResources().getDisplayMetrics())) {
                                    layoutParams.height = newHeight;
                                    layoutParams.topMargin = ((int) startTopMargin) - detaY;
                                }
                            }
                        } catch (Exception e) {
                            if (newWidth > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, TextArtView.this.getResources().getDisplayMetrics())) {
                                layoutParams.width = newWidth;
                                layoutParams.leftMargin = ((int) startLeftMargin) - detaX;
                            }
                            if (newHeight > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, TextArtView.this.getResources().getDisplayMetrics())) {
                                layoutParams.height = newHeight;
                                layoutParams.topMargin = ((int) startTopMargin) - detaY;
                            }
                        }
                        // The same params object is changed and set back, so the parent lays the
                        // box out again with the new size and margins on every move.
                        textArtLayout.setLayoutParams(layoutParams);

                    } else if (actionMasked == MotionEvent.ACTION_UP) {
                        // Lifting the finger clicks the button, brings the buttons back and fires
                        // a long click on the box before the size change is recorded.
                        v.performClick();
                        restoreControls();
                        textArtLayout.performLongClick();
                        // Both clones are taken before the entity gets the new params; only the
                        // second receives them, so the listener sees before and after values.
                        GreetingCardData.TextArtEntity oldEntity = cloneEntity(entity);
                        GreetingCardData.TextArtEntity newEntity = cloneEntity(entity);
                        newEntity.setParams(layoutParams);
                        if (entityChangeListener != null) {
                            entityChangeListener.onEntityChanged(oldEntity, newEntity);
                        }
                        entity.setParams(layoutParams);
                    }
                } else {
                    // Records the raw finger position and the box's current size and margins as
                    // the baseline for every following move.
                    downX = movedX;
                    downY = movedY;
                    startWidth = textArtLayout.getWidth();
                    startHeight = textArtLayout.getHeight();
                    textArtLayout.getLocationOnScreen(new int[2]);
                    startLeftMargin = layoutParams.leftMargin;
                    startTopMargin = layoutParams.topMargin;
                }
                // Returning true for every event keeps this button the target of the whole
                // gesture, including its moves and finger-up.
                textArtLayout.invalidate();
                return true;
            }
        });

        this.rotateButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same isFreez() guard as the resize button.
                if (entity.isFreez()) {
                    return entity.isFreez();
                }
                LayoutParams layoutParams = (LayoutParams) textArtLayout.getLayoutParams();
                int movedX = (int) event.getRawX();
                int movedY = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The parent is read again here, since the view had none when constructed.
                        parentLayout = (RelativeLayout) getParent();
                        int[] parentLocation = new int[2];
                        parentLayout.getLocationOnScreen(parentLocation);
                        startRotation = textArtLayout.getRotation();
                        // Box centre in screen pixels: the parent's screen position plus the
                        // margin plus half the unrotated size. A view turns about its centre
                        // unless its pivot is changed, so this point stays fixed while the gesture
                        // runs.
                        pivotX = parentLocation[0] + layoutParams.leftMargin + (getWidth() / 2);
                        pivotY = parentLocation[1] + layoutParams.topMargin + (getHeight() / 2);
                        // The y offset is flipped so it points up, giving the usual mathematical
                        // orientation for atan2.
                        downX = movedX - pivotX;
                        downY = pivotY - movedY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dimControls();
                        // Angle swept from the down point, taken as start angle minus current
                        // angle so that clockwise finger motion gives a positive value, matching
                        // View rotation. Example: the finger goes down 100 px right of the centre
                        // (angle 0) and moves to 100 px below it (angle -90), so rotation is 0 -
                        // (-90) = 90; a result of -30 would become 330.
                        int rotation = (int) (Math.toDegrees(Math.atan2((double) downY, (double) downX)) - Math.toDegrees(Math.atan2((double) (pivotY - movedY), (double) (movedX - pivotX))));
                        if (rotation < 0) {
                            rotation += 360;
                        }
                        // A hardware layer is used while rotating, which makes repeated
                        // setRotation calls cheaper to redraw.
                        textArtLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        // Adds the swept angle to the starting rotation, wraps at 360, and lets
                        // setRotationSnapped pull values near a right angle onto it.
                        setRotationSnapped((startRotation + rotation) % 360.0f);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        restoreControls();
                        GreetingCardData.TextArtEntity oldEntity = cloneEntity(entity);
                        GreetingCardData.TextArtEntity newEntity = cloneEntity(entity);
                        // The recorded rotation is read back from the view, so it is the snapped
                        // value rather than the raw sum.
                        newEntity.setRotation(textArtLayout.getRotation());
                        if (entityChangeListener != null) {
                            entityChangeListener.onEntityChanged(oldEntity, newEntity);
                        }
                        entity.setRotation(textArtLayout.getRotation());
                        break;
                }
                textArtLayout.invalidate();
                return true;
            }
        });

        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while isFreez() is true. The selection callback runs before
                // onRemove, and the view itself stays attached here.
                if (!entity.isFreez()) {
                    if (textArtListener != null) {
                        textArtListener.onViewSelected(textArtLayout);
                    }

                    if (removeListener != null) {
                        removeListener.onRemove(entity, null);
                    }
                }
            }
        });

        this.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textArtListener != null) {
                    // There is no isFreez() check here, unlike delete. The text passed on is the
                    // view's character sequence as a plain string, so any b, i or u tags stored in
                    // the entity are not part of it.
                    textArtListener.onTextEdit(textArtLayout, textView.getText().toString());
                }
            }
        });


    }

    /**
     * Builds fresh params for a size and position; the last argument is applied as equal negative
     * right and bottom margins. Example from setTextArtEntity: with a shift of 36 px, the right
     * and bottom margins become -36. The params are stored in the entity as well.
     */
    private void applyLayout(int width, int height, int leftMargin, int topMargin, float bottomMargin) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = (int) (-bottomMargin);
        layoutParams.rightMargin = (int) (-bottomMargin);
        textArtLayout.setLayoutParams(layoutParams);
        textArtLayout.invalidate();
        entity.setParams(layoutParams);
    }

    private void setFont(Typeface typeface) {
        this.textView.setTypeface(typeface);
    }

    /**
     * Used when the entity already carries params; they are reapplied as they stand and stored
     * back in the entity.
     */
    private void setParams(LayoutParams layoutParams) {
        textArtLayout.setLayoutParams(layoutParams);
        textArtLayout.invalidate();
        entity.setParams(layoutParams);
    }

    private void setStyle(int style) {
        this.textView.setTypeface(this.textView.getTypeface(), style);
        this.textView.invalidate();
    }

    /**
     * Returns whatever TextArtEntity.clone() gives; if it throws CloneNotSupportedException, the
     * trace is printed and null comes back.
     */
    public GreetingCardData.TextArtEntity cloneEntity(GreetingCardData.TextArtEntity ent) {
        GreetingCardData.TextArtEntity textArtEntity = null;
        try {
            textArtEntity = (GreetingCardData.TextArtEntity) ent.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return textArtEntity;
    }


    /**
     * Moves the box by its margins while a finger is on the text view, snapping its centre onto
     * the parent's centre lines, and feeds each event to a GestureDetector so that a double tap
     * opens editing.
     */
    class DragTouchListener implements View.OnTouchListener {
        final GestureDetector gestureDetector;
        final Activity activity;

        class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
            /**
             * The outer handler never reaches the detector while isFreez() is true, so this edit
             * request runs only when the box can be changed.
             */
            public boolean onDoubleTap(MotionEvent event) {
                if (TextArtView.this.textArtListener != null) {
                    TextArtView.this.textArtListener.onTextEdit(TextArtView.this.textArtLayout, TextArtView.this.textView.getText().toString());
                }
                return true;
            }

            public void onLongPress(MotionEvent event) {
                super.onLongPress(event);
            }

            public boolean onDoubleTapEvent(MotionEvent event) {
                return true;
            }

            /**
             * Returning true from onDown makes the detector's result for ACTION_DOWN true, which
             * the outer handler returns, so the text view keeps receiving the rest of the gesture.
             */
            public boolean onDown(MotionEvent event) {
                return true;
            }
        }

        DragTouchListener(Activity activity) {
            this.activity = activity;
            this.gestureDetector = new GestureDetector(activity, new DoubleTapGestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While isFreez() is true, ACTION_DOWN only clicks the box, and false is returned so
            // this handler consumes nothing and runs neither dragging nor double-tap detection.
            if (entity.isFreez()) {
                // Masking removes the pointer index bits, which leaves only the action.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    textArtLayout.performClick();
                }

                return false;
            }

            // Called on every event of the touch, before the selected check.
            if (TextArtView.this.textArtListener != null) {
                TextArtView.this.textArtListener.onTextTouched(v, TextArtView.this.entity);
            }


            LayoutParams layoutParams = (LayoutParams) TextArtView.this.textArtLayout.getLayoutParams();

            // A selected text view turns off both dragging and the gesture detector for this
            // event.
            if (TextArtView.this.textView.isSelected()) {
                return false;
            }

            int action = event.getAction() & MotionEvent.ACTION_MASK;

            // Shows the controls and border, then records the finger's offset from the current
            // margins so later moves keep the point that was grabbed. Example: with leftMargin 100
            // and the finger at raw x 130, downX is 30; when the finger reaches 180 the margin
            // becomes 150. Screen coordinates work here because the parent's own screen offset
            // cancels out.
            if (action == MotionEvent.ACTION_DOWN) {
                TextArtView.this.textArtLayout.performClick();
                v.performClick();
                TextArtView.this.parentLayout = (RelativeLayout) TextArtView.this.getParent();
                TextArtView.this.deleteButton.setVisibility(VISIBLE);
                TextArtView.this.rotateButton.setVisibility(VISIBLE);
                TextArtView.this.resizeButton.setVisibility(VISIBLE);
                TextArtView.this.editButton.setVisibility(VISIBLE);
                TextArtView.this.borderView.setVisibility(VISIBLE);
                TextArtView.this.downX = (int) (event.getRawX() - ((float) layoutParams.leftMargin));
                TextArtView.this.downY = (int) (event.getRawY() - ((float) layoutParams.topMargin));



            } else if (action == MotionEvent.ACTION_MOVE) {
                float parentWidth;
                float parentHeight;
                float selfWidth;
                float selfHeight;

                TextArtView.this.dimControls();
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                parentWidth = TextArtView.this.parentLayout.getWidth();
                parentHeight = TextArtView.this.parentLayout.getHeight();
                selfWidth = TextArtView.this.textArtLayout.getWidth() / 2;
                selfHeight = TextArtView.this.textArtLayout.getHeight() / 2;
                float centerX = parentWidth / 2.0f;
                float centerY = parentHeight / 2.0f;
                // Snap distance of 5 dp in pixels, truncated, using the system display density.
                // Example: at density 3 this is 15 px.
                float threshold = (int) (Resources.getSystem().getDisplayMetrics().density * 5.0f);
                // X sınıra göre ekranda bir alana denk geliyorsa
                if (((float) (rawX - TextArtView.this.downX)) > ((float) (-(TextArtView.this.textArtLayout.getWidth() / 2))) && ((float) (rawX - TextArtView.this.downX)) < ((float) (TextArtView.this.parentLayout.getWidth() - (TextArtView.this.textArtLayout.getWidth() / 2)))) {

                    int newLeftMargin = rawX - TextArtView.this.downX;
                    layoutParams.leftMargin = newLeftMargin;
                    // If the box centre lands within the snap distance of the parent centre, the
                    // margin is set so the centres match. Example: parent 1000, half box 100,
                    // threshold 15: a margin of 390 puts the centre at 490, within 485 to 515, so
                    // the margin becomes 400.
                    if (((float) newLeftMargin) + selfWidth > centerX - threshold && ((float) layoutParams.leftMargin) + selfWidth < centerX + threshold) {
                        layoutParams.leftMargin = (int) (centerX - selfWidth);
                    }
                }
                // The same bound and snap on the vertical axis, using heights and the top margin.
                if (((float) (rawY - TextArtView.this.downY)) > ((float) (-(TextArtView.this.textArtLayout.getHeight() / 2))) && ((float) (rawY - TextArtView.this.downY)) < ((float) (TextArtView.this.parentLayout.getHeight() - (TextArtView.this.textArtLayout.getHeight() / 2)))) {


                    int newTopMargin = rawY - TextArtView.this.downY;
                    layoutParams.topMargin = newTopMargin;
                    if (((float) newTopMargin) + selfHeight > centerY - threshold && ((float) layoutParams.topMargin) + selfHeight < centerY + threshold) {
                        layoutParams.topMargin = (int) (centerY - selfHeight);
                    }
                }
                // Compared with the same truncated values the snap assigns, so a snapped axis
                // matches exactly. Both axes win over one axis, and each case calls just one
                // listener method.
                if (layoutParams.leftMargin == ((int) (centerX - selfWidth)) && layoutParams.topMargin == ((int) (centerY - selfHeight))) {
                    if (TextArtView.this.viewXYListener != null) {
                        TextArtView.this.viewXYListener.onCenterBoth();
                    }
                } else if (layoutParams.leftMargin == ((int) (centerX - selfWidth))) {
                    if (TextArtView.this.viewXYListener != null) {
                        TextArtView.this.viewXYListener.onCenterHorizontal();
                    }
                } else if (layoutParams.topMargin == ((int) (centerY - selfHeight))) {
                    if (TextArtView.this.viewXYListener != null) {
                        TextArtView.this.viewXYListener.onCenterVertical();
                    }
                } else if (TextArtView.this.viewXYListener != null) {
                    TextArtView.this.viewXYListener.onNotCentered();
                }


                layoutParams.rightMargin = -1000;
                layoutParams.bottomMargin = -1000;
                TextArtView.this.textArtLayout.setLayoutParams(layoutParams);


            } else if (action == MotionEvent.ACTION_UP) {
                v.performClick();

                // Lifting the finger always reports onNotCentered, whatever the last position was.
                if (TextArtView.this.viewXYListener != null) {
                    TextArtView.this.viewXYListener.onNotCentered();
                }
                TextArtView.this.restoreControls();
                GreetingCardData.TextArtEntity oldEntity = TextArtView.this.cloneEntity(TextArtView.this.entity);
                GreetingCardData.TextArtEntity newEntity = TextArtView.this.cloneEntity(TextArtView.this.entity);
                newEntity.setParams(layoutParams);
                // A change is reported only when the top or left margin differs between the
                // clones; the entity gets the params either way.
                if (!(newEntity.getParams().topMargin == oldEntity.getParams().topMargin && newEntity.getParams().leftMargin == oldEntity.getParams().leftMargin) && TextArtView.this.entityChangeListener != null) {
                    TextArtView.this.entityChangeListener.onEntityChanged(oldEntity, newEntity);
                }
                TextArtView.this.entity.setParams(layoutParams);
            }
            TextArtView.this.textArtLayout.invalidate();
            // The detector's result becomes the handler's result, so whether later events are
            // consumed follows what the detector returns.
            return this.gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Takes this view off its parent without telling the remove listener: undo and redo call it
     * and keep the history themselves.
     */
    public void removeSelf() {
        if (getParent() != null) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Hides all four buttons and the border, unlike dimControls, which keeps the border visible at
     * reduced alpha.
     */
    public void hideControls() {
        deleteButton.setVisibility(View.INVISIBLE);
        rotateButton.setVisibility(View.INVISIBLE);
        resizeButton.setVisibility(View.INVISIBLE);
        borderView.setVisibility(View.INVISIBLE);
        editButton.setVisibility(View.INVISIBLE);
    }

    public boolean isEntityVisible() {
        return entity.isVisible();
    }

    /**
     * Makes the buttons and border visible but leaves the border's alpha as it is; after a dim,
     * restoreControls is the call that resets it.
     */
    public void showControls() {
        deleteButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        resizeButton.setVisibility(View.VISIBLE);
        borderView.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
    }

    /**
     * Called on every drag, resize and rotate move; the buttons go invisible and the border fades
     * to 30 percent opacity, and restoreControls undoes both on finger-up.
     */
    public void dimControls() {
        deleteButton.setVisibility(View.INVISIBLE);
        rotateButton.setVisibility(View.INVISIBLE);
        resizeButton.setVisibility(View.INVISIBLE);
        editButton.setVisibility(View.INVISIBLE);
        borderView.setAlpha(0.30f);
    }
    /**
     * Shifts the box one pixel within the same centre-inside-parent bounds the drag uses, without
     * snapping or notifying; commitPosition records the result. Example: with a box 100 px high,
     * topMargin can go down to -50 at most. It reads parentLayout, which is set once a rotate or
     * drag gesture has begun.
     */
    public void moveByDirection(TextArtView.Direction direction) {
        LayoutParams layoutParams = (LayoutParams) textArtLayout.getLayoutParams();

        if (direction == TextArtView.Direction.UP && layoutParams.topMargin > textArtLayout.getHeight() / -2) {
            layoutParams.topMargin--;
        }
        if (direction == TextArtView.Direction.DOWN && layoutParams.topMargin < parentLayout.getHeight() - textArtLayout.getHeight() / 2) {
            layoutParams.topMargin++;
        }
        if (direction == TextArtView.Direction.LEFT && layoutParams.leftMargin > textArtLayout.getWidth() / -2) {
            layoutParams.leftMargin--;
        }
        if (direction == TextArtView.Direction.RIGHT && layoutParams.leftMargin < parentLayout.getWidth() - textArtLayout.getWidth() / 2) {
            layoutParams.leftMargin++;
        }
        textArtLayout.setLayoutParams(layoutParams);
    }

    /**
     * Records the margins after nudges, with the same check as the drag's finger-up: the listener
     * hears only of a top or left margin change, but the entity gets the params either way.
     */
    public void commitPosition() {
        GreetingCardData.TextArtEntity oldEntity = cloneEntity(entity);
        GreetingCardData.TextArtEntity newEntity = cloneEntity(entity);
        newEntity.setParams((LayoutParams) textArtLayout.getLayoutParams());
        if (!(newEntity.getParams().topMargin == oldEntity.getParams().topMargin && newEntity.getParams().leftMargin == oldEntity.getParams().leftMargin) && entityChangeListener != null) {
            entityChangeListener.onEntityChanged(oldEntity, newEntity);
        }
        entity.setParams((LayoutParams) textArtLayout.getLayoutParams());
    }

    /**
     * Passes selection on unless isFreez() is true or no listener is set.
     */
    public void notifySelected() {
        if (!entity.isFreez() && textArtListener != null) {
            textArtListener.onViewSelected(textArtLayout);
        }
    }

    /**
     * Pulls the angle onto 0, 90, 180 or 270 when within 5 degrees, keeping its sign, and sets a
     * hardware layer before rotating. Example: 93 becomes 90, 3 becomes 0, -178 becomes -180 and
     * 200 stays 200. The windows around the four targets do not overlap, so at most one check
     * changes the value.
     */
    public void setRotationSnapped(float rotation) {
        float newDegree = rotation;
        if (Math.abs(90f - Math.abs(rotation)) <= 5) {
            if (rotation > 0f) {
                newDegree = 90f;
            } else {
                newDegree = -90f;
            }
        }
        if (Math.abs(0f - Math.abs(rotation)) <= 5) {
            if (rotation > 0f) {
                newDegree = 0f;
            } else {
                newDegree = -0f;
            }
        }
        if (Math.abs(180f - Math.abs(rotation)) <= 5) {
            if (rotation > 0f) {
                newDegree = 180f;
            } else {
                newDegree = -180f;
            }
        }
        if (Math.abs(270f - Math.abs(rotation)) <= 5) {
            if (rotation > 0f) {
                newDegree = 270f;
            } else {
                newDegree = -270f;
            }
        }

        textArtLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        textArtLayout.setRotation(newDegree);
        textArtLayout.invalidate();
    }

    /**
     * 0 is start and vertically centred, 1 is centre, 2 is end and vertically centred. Other
     * values leave the gravity unchanged. When restoring is true, the view is only restored and the entity
     * and listener are left alone.
     */
    public void setAlignment(int alignment, boolean restoring) {
        switch (alignment) {
            case 0:
                this.textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case 1:
                this.textView.setGravity(Gravity.CENTER);
                break;
            case 2:
                this.textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
        }
        // When not restoring, a change is reported only if the stored alignment differs, and the
        // entity takes the new value either way.
        if (!restoring) {
            GreetingCardData.TextArtEntity clone = cloneEntity(entity);
            GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
            clone2.setAlignment(alignment);
            if (clone.getAlignment() != clone2.getAlignment() && this.entityChangeListener != null) {
                this.entityChangeListener.onEntityChanged(clone, clone2);
            }
            entity.setAlignment(alignment);
        }
    }

    public void applyFont(String font, boolean restoring) {
        // A path containing "cache" is read as a font file; any other value is taken as a name
        // under the asset Font folder. createFromAsset throws a RuntimeException for a missing
        // asset, which setTextArtEntity catches when restoring.
        if (font.contains("cache")) {
            setFont(Typeface.createFromFile(new File(font)));
        } else {
            setFont(Typeface.createFromAsset(this.activity.getAssets(), "Font/" + font));
        }
        if (!restoring) {
            GreetingCardData.TextArtEntity clone = cloneEntity(entity);
            GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
            clone2.setFont(font);
            // The change is reported only when the font string differs; the entity takes the new
            // font either way.
            if (!clone.getFont().equals(clone2.getFont()) && this.entityChangeListener != null) {
                this.entityChangeListener.onEntityChanged(clone, clone2);
            }
            entity.setFont(font);
        }
    }

    /**
     * Redraws at once with the three colours, then stores them in the entity as six-digit hex
     * strings. Masking with 16777215 keeps only the low 24 bits, so alpha is dropped: the int for
     * opaque red, -65536, becomes "#FF0000". The entity is updated, and the listener called, only
     * when at least one string changes.
     */
    public void applyGradient(int startColor, int centerColor, int endColor) {
        this.gradientStartColor = startColor;
        this.gradientCenterColor = centerColor;
        this.gradientEndColor = endColor;
        refreshRender();
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setGradient_start_color(String.format("#%06X", startColor & 16777215));
        clone2.setGradient_center_color(String.format("#%06X", centerColor & 16777215));
        clone2.setGradient_end_color(String.format("#%06X", endColor & 16777215));
        if (!clone.getGradient_start_color().equals(clone2.getGradient_start_color()) || !clone.getGradient_center_color().equals(clone2.getGradient_center_color()) || !clone.getGradient_end_color().equals(clone2.getGradient_end_color())) {
            if (this.entityChangeListener != null) {
                this.entityChangeListener.onEntityChanged(clone, clone2);
            }
            entity.setGradient_start_color(String.format("#%06X", startColor & 16777215));
            entity.setGradient_center_color(String.format("#%06X", centerColor & 16777215));
            entity.setGradient_end_color(String.format("#%06X", endColor & 16777215));
        }
    }

    /**
     * Render-only partner of setInnerOffset: updates the cached offsets and redraws without
     * touching the entity.
     */
    public void applyInnerShadowOffset(int offsetX, int offsetY) {
        this.innerShadowOffsetX = offsetX;
        this.innerShadowOffsetY = offsetY;
        refreshRender();
    }

    /**
     * Record-only partner: the listener hears of a change only when an offset differs, and the
     * entity takes the values either way.
     */
    public void setInnerOffset(int offsetX, int offsetY) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setInner_x_offset(offsetX);
        clone2.setInner_y_offset(offsetY);
        if ((clone.getInner_x_offset() != clone2.getInner_x_offset() || clone.getInner_y_offset() != clone2.getInner_y_offset()) && this.entityChangeListener != null) {
            this.entityChangeListener.onEntityChanged(clone, clone2);
        }
        entity.setInner_x_offset(offsetX);
        entity.setInner_y_offset(offsetY);
    }

    /**
     * Render-only partner of setShadowOffset; setTextArtEntity also uses it to push the restored
     * outer offsets and redraw once.
     */
    public void applyShadowOffset(int offsetX, int offsetY) {
        this.shadowOffsetX = offsetX;
        this.shadowOffsetY = offsetY;
        refreshRender();
    }

    public void setShadowOffset(int offsetX, int offsetY) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setShadow_x_offset(offsetX);
        clone2.setShadow_y_offset(offsetY);
        if ((clone.getShadow_x_offset() != clone2.getShadow_x_offset() || clone.getShadow_y_offset() != clone2.getShadow_y_offset()) && this.entityChangeListener != null) {
            this.entityChangeListener.onEntityChanged(clone, clone2);
        }
        entity.setShadow_x_offset(offsetX);
        entity.setShadow_y_offset(offsetY);
    }

    /**
     * Reports a change on every call, even when nothing differs. On enable the colour comes from
     * the entity's stored inner colour; on disable it becomes 0, stored as "#000000" after
     * masking. The entity is updated before refreshRender because refreshRender reads
     * entity.isShadow_inner() to decide whether to draw.
     */
    public void setInnerShadow(boolean enabled, int offsetX, int offsetY) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        this.innerShadowOffsetX = offsetX;
        this.innerShadowOffsetY = offsetY;
        if (enabled) {
            if (!entity.getShadow_inner_color().equals("#000000")) {
                this.innerShadowColor = Color.parseColor(entity.getShadow_inner_color());
            } else {
                this.innerShadowColor = Color.parseColor("#000000");
            }
        } else {
            this.innerShadowColor = 0;
        }
        clone2.setShadow_inner(enabled);
        clone2.setInner_x_offset(offsetX);
        clone2.setInner_y_offset(offsetY);
        clone2.setShadow_inner_color(String.format("#%06X", this.innerShadowColor & 16777215));
        if (this.entityChangeListener != null) {
            this.entityChangeListener.onEntityChanged(clone, clone2);
        }
        entity.setShadow_inner(enabled);
        entity.setInner_x_offset(offsetX);
        entity.setInner_y_offset(offsetY);
        entity.setShadow_inner_color(String.format("#%06X", this.innerShadowColor & 16777215));
        refreshRender();
    }

    /**
     * Outer-shadow counterpart with the same order and rules: reported on every call, colour from
     * the entity or 0 when off, and the entity updated before refreshRender reads its outer flag.
     */
    public void setOuterShadow(boolean enabled, int offsetX, int offsetY) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        this.shadowOffsetX = offsetX;
        this.shadowOffsetY = offsetY;
        if (enabled) {
            if (!entity.getShadow_outer_color().equals("#000000")) {
                this.outerShadowColor = Color.parseColor(entity.getShadow_outer_color());
            } else {
                this.outerShadowColor = Color.parseColor("#000000");
            }
        } else {
            this.outerShadowColor = 0;
        }
        clone2.setShadow_outer(enabled);
        clone2.setShadow_x_offset(offsetX);
        clone2.setShadow_y_offset(offsetY);
        clone2.setShadow_outer_color(String.format("#%06X", this.outerShadowColor & 16777215));
        if (this.entityChangeListener != null) {
            this.entityChangeListener.onEntityChanged(clone, clone2);
        }
        entity.setShadow_outer(enabled);
        entity.setShadow_x_offset(offsetX);
        entity.setShadow_y_offset(offsetY);
        entity.setShadow_outer_color(String.format("#%06X", this.outerShadowColor & 16777215));
        refreshRender();
    }

    /**
     * Wraps the text as b around i around u, as each flag is set, and shows it through
     * Html.fromHtml only when a style is on. Example: bold and underline give "<b><u>Hi</u></b>".
     * Unless restoring, the tagged string becomes the entity's text, and a change is reported only
     * if it differs.
     */
    public void applyText(String text, boolean restoring) {
        String styled;
        String html;
        if (this.entity.getUnderline()) {
            styled = "<u>" + text + "</u>";
        } else {
            styled = text;
        }
        if (this.entity.isItalic()) {
            styled = "<i>" + styled + "</i>";
        }
        if (this.entity.isBold()) {
            html = "<b>" + styled + "</b>";
        } else {
            html = styled;
        }
        if (this.entity.isBold() || this.entity.isItalic() || this.entity.getUnderline()) {
            this.textView.setText(Html.fromHtml(html));
        } else {
            this.textView.setText(html);
        }
        if (!restoring) {
            GreetingCardData.TextArtEntity clone = cloneEntity(entity);
            GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
            clone2.setText(html);
            if (!clone.getText().equals(clone2.getText()) && this.entityChangeListener != null) {
                this.entityChangeListener.onEntityChanged(clone, clone2);
            }
            entity.setText(html);
        }
    }

    /**
     * Pushes all cached render fields to the text view: gradient first, then each shadow only when
     * its colour is non-zero and the entity's matching flag is on, otherwise that shadow is
     * cleared, then the stroke. Both this layout and the text view are then invalidated.
     */
    public void refreshRender() {
        this.textView.setGradientColors(this.gradientStartColor, this.gradientCenterColor, this.gradientEndColor);
        if (!(this.outerShadowColor == 0 || !entity.isShadow_outer())) {
            this.textView.setOuterShadow(this.outerRadius, this.shadowOffsetX, this.shadowOffsetY, this.outerShadowColor);
        } else {
            this.textView.clearOuterShadow();
        }
        if (!(this.innerShadowColor == 0 || !entity.isShadow_inner())) {
            this.textView.setInnerShadow(this.innerRadius, this.innerShadowOffsetX, this.innerShadowOffsetY, this.innerShadowColor);
        } else {
            this.textView.clearInnerShadow();
        }
        this.textView.setStroke(this.strokeSize, this.strokeColor);
        this.textArtLayout.invalidate();
        this.textView.invalidate();
        invalidate();
    }

    /**
     * Undoes dimControls: shows the four buttons again and resets the border's alpha, leaving the
     * border's visibility as it was.
     */
    public void restoreControls() {
        this.deleteButton.setVisibility(View.VISIBLE);
        this.rotateButton.setVisibility(View.VISIBLE);
        this.resizeButton.setVisibility(View.VISIBLE);
        this.editButton.setVisibility(View.VISIBLE);
        this.borderView.setAlpha(1.0f);
    }

    public boolean getFreeze() {
        return entity.isFreez();
    }

    public TextPaint getPaint() {
        return this.textView.getPaint();
    }

    public float getStrokeWidth() {
        return this.textView.getStrokeWidth();
    }

    public float getTextAlpha() {
        return this.textView.getAlpha();
    }

    public GreetingCardData.TextArtEntity getTextArtEntity() {
        return entity;
    }

    public int getTextGravity() {
        return this.textView.getGravity();
    }

    /**
     * Returns the entity's stored text, which can carry b, i or u tags, not the plain text on
     * screen.
     */
    public String getTexts() {
        return entity.getText();
    }

    public void setBgOpacity(float opacity) {
        this.backgroundView.setAlpha(opacity);
    }

    /**
     * Records only; the listener is called and the entity updated only when the opacity value
     * differs.
     */
    public void setBgOpacityChanged(float opacity) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setBgOpacity(opacity);
        if (clone.getBgOpacity() != clone2.getBgOpacity()) {
            if (this.entityChangeListener != null) {
                this.entityChangeListener.onEntityChanged(clone, clone2);
            }
            entity.setBgOpacity(opacity);
        }
    }

    /**
     * Adds or strips b tags on the entity's stored text, then rebuilds what is shown: with italic
     * or underline on, the text is wrapped in i and then u, so bold sits innermost. Example:
     * entity text "Hi" with italic on and bold true shows "<i><b>Hi</b></i>". The entity's text is
     * not rewritten, only its bold flag, and the change is reported even when unchanged.
     */
    public void setBold(boolean bold) {
        String text;
        if (bold) {
            text = "<b>" + entity.getText() + "</b>";
        } else {
            text = entity.getText().replace("<b>", "").replace("</b>", "");
        }
        if (!this.entity.isItalic() && !this.entity.getUnderline() && !bold) {
            this.textView.setText(text);
        } else if (this.entity.isItalic() || this.entity.getUnderline()) {
            String styled = text;
            if (this.entity.isItalic()) {
                styled = "<i>" + text + "</i>";
            }
            if (this.entity.getUnderline()) {
                text = "<u>" + styled + "</u>";
            } else {
                text = styled;
            }
            this.textView.setText(Html.fromHtml(text));
        } else {
            this.textView.setText(Html.fromHtml(text));
        }
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setBold(bold);
        if (this.entityChangeListener != null) {
            this.entityChangeListener.onEntityChanged(clone, clone2);
        }
        entity.setBold(bold);
    }

    /**
     * Sets the entity's flag; turning it on hides the controls, turning it off leaves them as they
     * are.
     */
    public void setFreeze(boolean freeze) {
        entity.setFreez(freeze);
        if (entity.isFreez()) {
            hideControls();
        }
    }

    /**
     * Render-only partner of setInnerRadiousChanged; the radius is truncated to an int.
     */
    public void setInnerRadious(float radius) {
        this.innerRadius = (int) radius;
        refreshRender();
    }

    public void setInnerRadiousChanged(float radius) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setInner_radius(radius);
        if (clone.getInner_radius() != clone2.getInner_radius() && this.entityChangeListener != null) {
            this.entityChangeListener.onEntityChanged(clone, clone2);
        }
        entity.setInner_radius(radius);
    }

    /**
     * Render-only; the colour reaches the text view only if the entity's inner shadow flag is also
     * on.
     */
    public void setInnerShadowColor(int color) {
        this.innerShadowColor = color;
        refreshRender();
    }

    /**
     * Records the colour as a six-digit hex string with alpha dropped; nothing is reported or
     * stored when the string is unchanged.
     */
    public void setInnerShadowColorChanged(int color) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setShadow_inner_color(String.format("#%06X", color & 16777215));
        if (!clone.getShadow_inner_color().equals(clone2.getShadow_inner_color())) {
            if (this.entityChangeListener != null) {
                this.entityChangeListener.onEntityChanged(clone, clone2);
            }
            entity.setShadow_inner_color(String.format("#%06X", color & 16777215));
        }
    }

    /**
     * Same pattern as setBold for i tags: with bold or underline on, the text is wrapped in b and
     * then u. The change is reported on every call, and only the italic flag is stored.
     */
    public void setItalic(boolean italic) {
        String text;
        if (italic) {
            text = "<i>" + entity.getText() + "</i>";
        } else {
            text = entity.getText().replace("<i>", "").replace("</i>", "");
        }
        if (!this.entity.isBold() && !this.entity.getUnderline() && !italic) {
            this.textView.setText(text);
        } else if (this.entity.isBold() || this.entity.getUnderline()) {
            String styled = text;
            if (this.entity.isBold()) {
                styled = "<b>" + text + "</b>";
            }
            if (this.entity.getUnderline()) {
                text = "<u>" + styled + "</u>";
            } else {
                text = styled;
            }
            this.textView.setText(Html.fromHtml(text));
        } else {
            this.textView.setText(Html.fromHtml(text));
        }
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setItalic(italic);
        if (this.entityChangeListener != null) {
            this.entityChangeListener.onEntityChanged(clone, clone2);
        }
        entity.setItalic(italic);
    }

    public void setLetterSpace(float spacing) {
        this.textView.setLetterSpace(spacing);
    }

    public void setLetterSpaceChanged(float spacing) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setLetter_space(spacing);
        if (clone.getLetter_space() != clone2.getLetter_space() && this.entityChangeListener != null) {
            this.entityChangeListener.onEntityChanged(clone, clone2);
        }
        entity.setLetter_space(spacing);
    }

    /**
     * Spacing is applied as extra pixels between lines with a multiplier of 1.
     */
    public void setLineSpace(float spacing) {
        this.textView.setLineSpacing(spacing, 1.0f);
    }

    public void setLineSpaceChanged(float spacing) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setLine_space(spacing);
        if (clone.getLine_space() != clone2.getLine_space() && this.entityChangeListener != null) {
            this.entityChangeListener.onEntityChanged(clone, clone2);
        }
        entity.setLine_space(spacing);
    }

    public void setOnTextArtEntityChangeListener(EntityChangeListener listener) {
        this.entityChangeListener = listener;
    }

    public void setOnTextArtListener(TextArtListener listener) {
        this.textArtListener = listener;
    }

    public void setOnTextArtMoveListener(TextArtMoveListener textArtMoveListener) {
    }

    public void setOnTextArtRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    public void setOnTextArtViewXYListener(TextArtViewXYListener listener) {
        this.viewXYListener = listener;
    }

    /**
     * Render-only partner of setOuterRadiousChanged, which stores the value as the entity's shadow
     * radius.
     */
    public void setOuterRadious(float radius) {
        this.outerRadius = (int) radius;
        refreshRender();
    }

    public void setOuterRadiousChanged(float radius) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setShadow_radius(radius);
        if (clone.getShadow_radius() != clone2.getShadow_radius() && this.entityChangeListener != null) {
            this.entityChangeListener.onEntityChanged(clone, clone2);
        }
        entity.setShadow_radius(radius);
    }

    public void setOuterShadowColor(int color) {
        this.outerShadowColor = color;
        refreshRender();
    }

    public void setOuterShadowColorChanged(int color) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setShadow_outer_color(String.format("#%06X", color & 16777215));
        if (!clone.getShadow_outer_color().equals(clone2.getShadow_outer_color())) {
            if (this.entityChangeListener != null) {
                this.entityChangeListener.onEntityChanged(clone, clone2);
            }
            entity.setShadow_outer_color(String.format("#%06X", color & 16777215));
        }
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        refreshRender();
    }

    /**
     * Records the stroke colour as the entity's border colour, only when the hex string differs.
     */
    public void setStrokeColorChanged(int color) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setBorder_color(String.format("#%06X", color & 16777215));
        if (!clone.getBorder_color().equals(clone2.getBorder_color())) {
            if (this.entityChangeListener != null) {
                this.entityChangeListener.onEntityChanged(clone, clone2);
            }
            entity.setBorder_color(String.format("#%06X", color & 16777215));
        }
    }

    public void setStrokeSize(float size) {
        this.strokeSize = size;
        refreshRender();
    }

    /**
     * Records the stroke width as the entity's border width, only when it differs.
     */
    public void setStrokeSizeChanged(float size) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setBorder_width(size);
        if (clone.getBorder_width() != clone2.getBorder_width()) {
            if (this.entityChangeListener != null) {
                this.entityChangeListener.onEntityChanged(clone, clone2);
            }
            entity.setBorder_width(size);
        }
    }

    /**
     * Sets alpha on the whole text view, which also fades its shadows and stroke.
     */
    public void setTextAlpha(float alpha) {
        this.textView.setAlpha(alpha);
    }

    /**
     * Records alpha; the listener hears only of a changed value, while the entity takes it either
     * way.
     */
    public void setTextAlphaChanged(float alpha) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setAlpha(alpha);
        if (clone.getAlpha() != clone2.getAlpha() && this.entityChangeListener != null) {
            this.entityChangeListener.onEntityChanged(clone, clone2);
        }
        entity.setAlpha(alpha);
    }

    /**
     * Binds a new entity and redraws everything from it, using only restoring or render-only
     * setters, so no change is reported. The order matters: text is applied before colours, and
     * setTextColor zeroes the gradient fields before the stored gradient colours are set back.
     */
    public void setTextArtEntity(GreetingCardData.TextArtEntity textArtEntity) {
        entity = textArtEntity;
        if (textArtEntity.getParams() != null) {
            setParams(textArtEntity.getParams());
        } else {
            // With no stored params, a position and size are derived. A position of 0 or the
            // listed value is replaced by the topmargin dimension and then moved back by a 12 dp
            // shift, which also becomes the negative right and bottom margins.
            int dimension = (int) getResources().getDimension(R.dimen.topmargin);
            float shift = 0.0f;
            float defaultShift = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, getResources().getDisplayMetrics());
            float width = textArtEntity.getWidth();
            float height = textArtEntity.getHeight();
            float x_position = textArtEntity.getX_position();
            float y_position = textArtEntity.getY_position();
            if (x_position == 0.0f || x_position == 25.0f) {
                x_position = dimension;
                shift = defaultShift;
            }
            if (y_position == 0.0f || y_position == 35.0f) {
                y_position = dimension;
                shift = defaultShift;
            }
            // A width or height of 0 or the listed value becomes screenSize[0] divided by 3.5,
            // truncated. Example: a screenSize[0] of 1080 gives 308 for both sides, so the default
            // box is square.
            if (width == 0.0f || width == 50.0f) {
                width = (int) (((double) this.screenSize[0]) / 3.5d);
            }
            if (height == 0.0f || height == 30.0f) {
                height = (int) (((double) this.screenSize[0]) / 3.5d);
            }
            // Example: with a topmargin dimension of 100 px and a shift of 36 px, both margins
            // become 64 and the right and bottom margins -36. When only one of x and y is
            // replaced, the shift is still subtracted from both.
            applyLayout((int) width, (int) height, (int) (x_position - shift), (int) (y_position - shift), shift);
        }
        setAlignment(textArtEntity.getAlignment(), true);
        setRotationSnapped(textArtEntity.getRotation());
        applyText(textArtEntity.getText(), true);
        setTextAlpha(textArtEntity.getAlpha());
        setTextBackground(textArtEntity.getBackground());
        setBgOpacity(textArtEntity.getBgOpacity());
        // A stored colour of "0" means none was set, so the text view's colour is left alone.
        if (!textArtEntity.getColor().equals(String.valueOf(0))) {
            setTextColor(textArtEntity.getColor());
        }
        String font = textArtEntity.getFont();
        if (font != null && !font.isEmpty()) {
            try {
                applyFont(font, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String border_color = textArtEntity.getBorder_color();
        float border_width = textArtEntity.getBorder_width();
        // An empty border colour or a width of 0 or less turns the stroke off; otherwise the width
        // is truncated to an int before use.
        if (border_color.isEmpty() || border_width <= 0.0f) {
            setStrokeColor(0);
            setStrokeSize(0.0f);
        } else {
            setStrokeColor(Color.parseColor(border_color));
            setStrokeSize((int) border_width);
        }
        String gradient_start_color = textArtEntity.getGradient_start_color();
        String gradient_center_color = textArtEntity.getGradient_center_color();
        String gradient_end_color = textArtEntity.getGradient_end_color();
        // Each gradient colour is applied only when it is neither empty nor "0", the value
        // setTextColorChanged stores alongside a plain colour.
        if (!gradient_start_color.isEmpty() && !gradient_start_color.equals(String.valueOf(0))) {
            setTextGradientStart(Color.parseColor(gradient_start_color));
        }
        if (!gradient_center_color.isEmpty() && !gradient_center_color.equals(String.valueOf(0))) {
            setTextGradientCenter(Color.parseColor(gradient_center_color));
        }
        if (!gradient_end_color.isEmpty() && !gradient_end_color.equals(String.valueOf(0))) {
            setTextGradientEnd(Color.parseColor(gradient_end_color));
        }
        // When any style flag is on, the shown text is built again from the entity text, this time
        // as u around b around i, and replaces what applyText displayed.
        String text = textArtEntity.getText();
        if (textArtEntity.isItalic() || textArtEntity.isBold() || textArtEntity.getUnderline()) {
            if (textArtEntity.isItalic()) {
                text = "<i>" + text + "</i>";
            }

            if (textArtEntity.isBold()) {
                text = "<b>" + text + "</b>";
            }
            if (textArtEntity.getUnderline()) {
                text = "<u>" + text + "</u>";
            }

            this.textView.setText(Html.fromHtml(text));
        }
        setLetterSpace(textArtEntity.getLetter_space());
        setLineSpace(textArtEntity.getLine_space());
        // A flipped entity mirrors the text view by turning it 180 degrees about its y axis.
        if (!textArtEntity.getFlip()) {
            this.textView.setRotationY(0.0f);

        } else {
            this.textView.setRotationY(180.0f);
        }
        // The cached radii and inner offsets are set first, so the refreshRender inside
        // applyShadowOffset already draws with them; shadow colours are loaded only for enabled
        // shadows, and refreshRender checks the flags as well.
        float shadow_radius = textArtEntity.getShadow_radius();
        float shadow_x_offset = textArtEntity.getShadow_x_offset();
        float shadow_y_offset = textArtEntity.getShadow_y_offset();
        this.outerRadius = (int) shadow_radius;
        this.innerShadowOffsetX = (int) textArtEntity.getInner_x_offset();
        this.innerShadowOffsetY = (int) textArtEntity.getInner_y_offset();
        this.innerRadius = (int) textArtEntity.getInner_radius();
        applyShadowOffset((int) shadow_x_offset, (int) shadow_y_offset);
        if (textArtEntity.isShadow_outer()) {
            setOuterShadowColor(Color.parseColor(textArtEntity.getShadow_outer_color()));
        }
        if (textArtEntity.isShadow_inner()) {
            setInnerShadowColor(Color.parseColor(textArtEntity.getShadow_inner_color()));
        }
        setVisible(textArtEntity.isVisible());
    }

    /**
     * Names containing .png or .jpg are loaded from the Pattern asset folder through Glide and
     * tiled in both directions; strings containing "#" are parsed as colours; anything else leaves
     * the background as it was. The image load finishes asynchronously, so the bitmap appears
     * after this method returns.
     */
    public void setTextBackground(String background) {
        if (background.contains(".png") || background.contains(".jpg")) {
            ((RequestBuilder) ((RequestBuilder) Glide.with(this.activity).asBitmap().load("file:///android_asset/Pattern/" + background).placeholder(R.drawable.ic_loading_cion_svg_final)).error(R.drawable.ic_loading_cion_svg_final)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    applyBitmap((Bitmap) resource, transition);
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }

                private void applyBitmap(Bitmap bitmap, Transition transition) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(TextArtView.this.getResources(), bitmap);
                    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    TextArtView.this.backgroundView.setBackground(bitmapDrawable);
                }
            });
        } else if (background.contains("#")) {
            this.backgroundView.setBackgroundColor(Color.parseColor(background));
        }
    }

    /**
     * Shows the background the same way as setTextBackground, then records it; the listener is
     * called and the entity updated only when the string differs.
     */
    public void setTextBackgroundChanged(String background) {
        if (background.contains(".png") || background.contains(".jpg")) {
            ((RequestBuilder) ((RequestBuilder) Glide.with(this.activity).asBitmap().load("file:///android_asset/Pattern/" + background).placeholder(R.drawable.ic_loading_cion_svg_final)).error(R.drawable.ic_loading_cion_svg_final)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    applyBitmap((Bitmap) resource, transition);
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }

                private void applyBitmap(Bitmap bitmap, Transition transition) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(TextArtView.this.getResources(), bitmap);
                    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    TextArtView.this.backgroundView.setBackground(bitmapDrawable);
                }
            });
        } else if (background.contains("#")) {
            this.backgroundView.setBackgroundColor(Color.parseColor(background));
        }
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setBackground(background);
        if (!clone.getBackground().equals(clone2.getBackground())) {
            if (this.entityChangeListener != null) {
                this.entityChangeListener.onEntityChanged(clone, clone2);
            }
            entity.setBackground(background);
        }
    }

    /**
     * Sets a plain colour and zeroes the three gradient fields before redrawing, so refreshRender
     * passes zeros to setGradientColors. Any exception is printed and swallowed.
     */
    public void setTextColor(int color) {
        try {
            this.textView.setTextColor(color);
            this.gradientStartColor = 0;
            this.gradientCenterColor = 0;
            this.gradientEndColor = 0;
            refreshRender();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the colour as hex with alpha dropped and sets all three gradient strings to "0",
     * which setTextArtEntity skips when restoring. The comparison uses only the colour string;
     * when it matches, the gradient strings are left untouched too.
     */
    public void setTextColorChanged(int color) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setColor(String.format("#%06X", color & 16777215));
        clone2.setGradient_start_color(String.valueOf(0));
        clone2.setGradient_center_color(String.valueOf(0));
        clone2.setGradient_end_color(String.valueOf(0));
        if (!clone.getColor().equals(clone2.getColor())) {
            if (this.entityChangeListener != null) {
                this.entityChangeListener.onEntityChanged(clone, clone2);
            }
            entity.setColor(String.format("#%06X", color & 16777215));
            entity.setGradient_start_color(String.valueOf(0));
            entity.setGradient_center_color(String.valueOf(0));
            entity.setGradient_end_color(String.valueOf(0));
        }
    }

    /**
     * Render-only; the matching gradient Changed method records the value.
     */
    public void setTextGradientCenter(int color) {
        this.gradientCenterColor = color;
        refreshRender();
    }

    /**
     * Each gradient Changed method stores its colour as hex with alpha dropped, and only when the
     * string differs.
     */
    public void setTextGradientCenterColorChanged(int color) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setGradient_center_color(String.format("#%06X", color & 16777215));
        if (!clone.getGradient_center_color().equals(clone2.getGradient_center_color())) {
            if (this.entityChangeListener != null) {
                this.entityChangeListener.onEntityChanged(clone, clone2);
            }
            entity.setGradient_center_color(String.format("#%06X", color & 16777215));
        }
    }

    public void setTextGradientEnd(int color) {
        this.gradientEndColor = color;
        refreshRender();
    }

    public void setTextGradientEndColorChanged(int color) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setGradient_end_color(String.format("#%06X", color & 16777215));
        if (!clone.getGradient_end_color().equals(clone2.getGradient_end_color())) {
            if (this.entityChangeListener != null) {
                this.entityChangeListener.onEntityChanged(clone, clone2);
            }
            entity.setGradient_end_color(String.format("#%06X", color & 16777215));
        }
    }

    public void setTextGradientStart(int color) {
        this.gradientStartColor = color;
        refreshRender();
    }

    public void setTextGradientStartColorChanged(int color) {
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setGradient_start_color(String.format("#%06X", color & 16777215));
        if (!clone.getGradient_start_color().equals(clone2.getGradient_start_color())) {
            if (this.entityChangeListener != null) {
                this.entityChangeListener.onEntityChanged(clone, clone2);
            }
            entity.setGradient_start_color(String.format("#%06X", color & 16777215));
        }
    }

    /**
     * Same pattern as setBold for u tags: with italic or bold on, the text is wrapped in i and
     * then b. The change is reported on every call, and only the underline flag is stored.
     */
    public void setUnderline(boolean underline) {
        String text;
        if (underline) {
            text = "<u>" + entity.getText() + "</u>";
        } else {
            text = entity.getText().replace("<u>", "").replace("</u>", "");
        }
        Log.e("TAG", "s: " + text);
        if (!this.entity.isItalic() && !this.entity.isBold() && !underline) {
            this.textView.setText(text);
        } else if (this.entity.isItalic() || this.entity.isBold()) {
            String styled = text;
            if (this.entity.isItalic()) {
                styled = "<i>" + text + "</i>";
            }
            if (this.entity.isBold()) {
                text = "<b>" + styled + "</b>";
            } else {
                text = styled;
            }
            this.textView.setText(Html.fromHtml(text));
        } else {
            this.textView.setText(Html.fromHtml(text));
        }
        GreetingCardData.TextArtEntity clone = cloneEntity(entity);
        GreetingCardData.TextArtEntity clone2 = cloneEntity(entity);
        clone2.setUnderline(underline);
        if (this.entityChangeListener != null) {
            this.entityChangeListener.onEntityChanged(clone, clone2);
        }
        entity.setUnderline(underline);
    }

    /**
     * Stores the flag, then uses GONE rather than INVISIBLE when hidden, so the box also takes no
     * space in the parent's layout.
     */
    public void setVisible(boolean visible) {
        entity.setVisible(visible);
        if (entity.isVisible()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * A null colour is ignored; otherwise Color.parseColor throws IllegalArgumentException for an
     * unknown string, and a parsed colour clears the gradient through setTextColor(int).
     */
    public void setTextColor(String color) {
        if (color != null) {
            setTextColor(Color.parseColor(color));
        }
    }
}

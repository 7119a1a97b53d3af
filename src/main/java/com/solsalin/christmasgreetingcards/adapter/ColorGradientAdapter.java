/*
 * Fills a RecyclerView with square swatches, each painted with a top-to-bottom gradient built from
 * the color strings of one GradientData.GradientItem in the list. onCreateViewHolder sizes every
 * item from the parent's height, and bindColor turns the item's colors into a GradientDrawable. A
 * tap on an item's container reports its adapter position to the ColorClickListener set through
 * setColorClickListener. The showOverlay flag given at construction decides whether every item's
 * overlay view is shown.
 */
package com.solsalin.christmasgreetingcards.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.data.GradientData;

import java.util.List;

public class ColorGradientAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Raw list whose elements bindColor casts to GradientData.GradientItem; it must be non-null
     * because getItemCount reads its size directly.
     */
    private List colors;
    private ColorClickListener listener;
    /**
     * Read only in the ColorViewHolder constructor, so it applies to each holder as it is created.
     */
    private boolean showOverlay;

    public ColorGradientAdapter(Activity activity, List colors, boolean showOverlay) {
        this.activity = activity;
        this.colors = colors;
        this.showOverlay = showOverlay;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View colorView = LayoutInflater.from(activity).inflate(R.layout.item_color_gradient, parent, false);
        // Items are square, with the side equal to the parent height minus the
        // gradient_item_margin dimension; for example, a 200 px parent with a 16 px margin gives
        // 184 x 184 items.
        int imageSize = parent.getHeight() - activity.getResources().getDimensionPixelSize(R.dimen.gradient_item_margin);
        colorView.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
        return new ColorViewHolder(colorView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((ColorViewHolder) holder, position);
    }

    public void bindColor(ColorViewHolder holder, int position) {
        // The array is sized to the item's color count, and each string goes through
        // Color.parseColor, which throws IllegalArgumentException for a string it does not
        // recognise.
        int[] colorArray = new int[((GradientData.GradientItem) colors.get(position)).getColors().size()];
        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i] = Color.parseColor((String) ((GradientData.GradientItem) colors.get(position)).getColors().get(i));
        }
        // TOP_BOTTOM spreads the parsed colors from the top edge to the bottom edge, and a zero
        // radius keeps the corners square.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorArray);
        gradientDrawable.setCornerRadius(0);
        holder.image.setBackground(gradientDrawable);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public void setColorClickListener(ColorClickListener listener) {
        this.listener = listener;
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        RelativeLayout container;
        View overlay;

        ColorViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            overlay = itemView.findViewById(R.id.overlay);
            if (showOverlay) {
                overlay.setVisibility(View.VISIBLE);
            } else {
                overlay.setVisibility(View.GONE);
            }
            container = itemView.findViewById(R.id.container);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.container:
                    // listener is used without a null check, so setColorClickListener must be
                    // called before the first tap.
                    listener.onColorClick(getAdapterPosition());
                    break;
            }
        }

    }

    public interface ColorClickListener {
        void onColorClick(int position);
    }

}

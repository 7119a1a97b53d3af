/*
 * Shows a row of Drawables with a check on the selected one and reports taps to a
 * DrawableSelectionListener. Cell width depends on how many drawables there are. select() redraws
 * the old and new selected rows. Selection starts at index 1 rather than 0.
 */
package com.solsalin.christmasgreetingcards.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solsalin.christmasgreetingcards.R;

import java.util.ArrayList;

public class DrawableAdapter extends RecyclerView.Adapter {
    private Activity context;
    private ArrayList drawables;
    private DrawableSelectionListener listener;
    int previousSelected = -1;
    /**
     * Index 1 is checked until the first tap, so with fewer than two drawables no row shows the
     * check.
     */
    private int selected = 1;

    public DrawableAdapter(Activity context, ArrayList drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    public void bindItem(DrawableViewHolder holder, int position) {
        holder.thumb.setImageDrawable((Drawable) drawables.get(position));

        if (selected == position) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }
    }

    @Override
    public DrawableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.drawable_layout, parent, false);

        int width;

        // Up to five items share the row; more than that scroll with 4.5 visible
        if (drawables.size() > 5) {
            // Example: a 1080 px parent with 8 items gives 1080 / 4.5 = 240 px per cell, and with
            // 3 items it gives 1080 / 3 = 360 px. The list must not be empty here, since its size
            // is the divisor.
            width = (int) (parent.getWidth() / 4.5);
        } else {
            width = parent.getWidth() / drawables.size();
        }

        // Height fills the parent, while the width comes from parent.getWidth() at creation time,
        // so the parent must already be measured.
        v.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));

        return new DrawableViewHolder(v);
    }

    /**
     * Rebinds the previously checked row to clear its check and the new row to show it.
     */
    public void select(int position) {
        previousSelected = selected;
        selected = position;
        notifyItemChanged(previousSelected);
        notifyItemChanged(selected);
    }

    public void setListener(DrawableSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (drawables != null) {
            return drawables.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((DrawableViewHolder) viewHolder, position);
    }

    public interface DrawableSelectionListener {
        void onDrawableSelected(int selected);
    }

    class DrawableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumb;
        ImageView check;
        RelativeLayout container;

        DrawableViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.drawableThumb);
            check = (ImageView) itemView.findViewById(R.id.selectedAsCollage);
            container = (RelativeLayout) itemView.findViewById(R.id.layoutDrawable);
            thumb.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.drawableThumb) {
                // setListener must be called before any tap, because the listener is used without
                // a null check. The listener hears of the tap before the check moves.
                listener.onDrawableSelected(getAdapterPosition());
                select(getAdapterPosition());
            }
        }
    }
}

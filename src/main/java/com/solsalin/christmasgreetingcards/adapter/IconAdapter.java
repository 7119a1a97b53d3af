/*
 * Shows a row of icon resources in square cells. The selected icon gets a blue background and
 * white tint, and the rest get a white background and dark tint. Taps go to the
 * IconSelectionListener first, then select() redraws the old and new rows. The list holds drawable
 * resource ids, and item zero starts selected.
 */
package com.solsalin.christmasgreetingcards.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solsalin.christmasgreetingcards.R;

import java.util.List;

public class IconAdapter extends RecyclerView.Adapter {
    private Activity context;
    private List<Integer> icons;
    private IconSelectionListener listener;
    int previousSelected = -1;
    private int selected = 0;

    public IconAdapter(Activity context, List<Integer> icons) {
        this.context = context;
        this.icons = icons;
    }

    public void bindItem(IconViewHolder holder, int position) {
        int resId = icons.get(position);
        holder.icon.setImageResource(resId);

        if (selected == position) {
            // Background and tint are set in both branches because recycled holders would keep the
            // last state. SRC_IN recolors the icon's opaque pixels with the given color.
            holder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_blue_button));
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.color_white), PorterDuff.Mode.SRC_IN);
        } else {
            holder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.background_round_white));
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.color_back_black_light), PorterDuff.Mode.SRC_IN);
        }

        // Only positions 3 and 4 get dim_fourteen padding on every side. Other positions reset it
        // to zero because a recycled view keeps its last item's padding.
        if (position == 3 || position == 4) {
            int padding = context.getResources().getDimensionPixelSize(R.dimen.dim_fourteen);
            holder.icon.setPadding(padding, padding, padding, padding);
        } else {
            holder.icon.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.icon_item, parent, false);

        // The cell width equals parent.getHeight(), which gives square cells in a horizontal row;
        // a zero height at creation time gives zero-width cells.
        int size = parent.getHeight();

        v.setLayoutParams(new RelativeLayout.LayoutParams(size, RelativeLayout.LayoutParams.MATCH_PARENT));

        return new IconViewHolder(v);
    }

    /**
     * Rebinds the old and new rows so the highlight moves from one to the other.
     */
    public void select(int position) {
        previousSelected = selected;
        selected = position;
        notifyItemChanged(previousSelected);
        notifyItemChanged(selected);
    }

    public void setListener(IconSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (icons != null) {
            return icons.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((IconViewHolder) viewHolder, position);
    }

    public interface IconSelectionListener {
        void onIconSelected(int selected);
    }

    class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout container;
        AppCompatImageView icon;

        IconViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.layoutContainer);
            icon = (AppCompatImageView) itemView.findViewById(R.id.imageView);
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imageView:
                    // setListener must be called before any tap, because the listener is used
                    // without a null check.
                    listener.onIconSelected(getAdapterPosition());
                    select(getAdapterPosition());
                    break;
            }
        }
    }
}

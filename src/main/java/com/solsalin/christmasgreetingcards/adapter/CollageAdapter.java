/*
 * Shows the collage images of one assets folder as square thumbnails and tracks a single selected
 * item marked with a check. A thumbnail tap first reports the position to the
 * CollageSelectConfirmListener. select() then moves the check by refreshing the old and new rows.
 * Item zero starts selected.
 */
package com.solsalin.christmasgreetingcards.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.support.AppUtils;

import com.solsalin.christmasgreetingcards.R;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CollageAdapter extends RecyclerView.Adapter {
    private Activity context;
    private ArrayList items;
    private String folder;
    private CollageSelectConfirmListener listener;
    /**
     * previousSelected only records the last position that select() replaced; selected starts at
     * 0, so the first collage shows the check before any tap.
     */
    int previousSelected = -1;
    private int selected = 0;

    public CollageAdapter(Activity activity, ArrayList items, String folder) {
        this.context = activity;
        this.items = items;
        this.folder = folder;
    }

    public void bindItem(CollageViewHolder holder, int position) {
        String collage = (String) items.get(position);
        ImageLoader.getInstance().displayImage("assets://Collages/" + folder + "/" + collage, holder.thumb, AppUtils.imageOptions);

        if (selected == position) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }
    }

    @Override
    public CollageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.collage_item, parent, false);

        // Cells are squares as tall as the parent, so the parent must already have its height when
        // holders are created; a height of 0 gives zero-size cells.
        int size = parent.getHeight();

        Log.e(context.getLocalClassName(), "height: " + size);

        v.setLayoutParams(new RelativeLayout.LayoutParams(size, size));

        return new CollageViewHolder(v);
    }

    /**
     * Notifying both positions rebinds the old row to hide its check and the new row to show it.
     * Selecting the current item rebinds that one row twice.
     */
    public void select(int position) {
        previousSelected = selected;
        selected = position;
        notifyItemChanged(previousSelected);
        notifyItemChanged(selected);
    }

    public void setListener(CollageSelectConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((CollageViewHolder) viewHolder, position);
    }

    public interface CollageSelectConfirmListener {
        void onCollageSelected(int selected);
    }

    class CollageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumb;
        ImageView check;
        RelativeLayout container;

        CollageViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.imageView);
            check = (ImageView) itemView.findViewById(R.id.selectedAsCollage);
            container = (RelativeLayout) itemView.findViewById(R.id.layoutContainer);
            thumb.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imageView) {
                // setListener must be called before any tap, because the listener is used without
                // a null check. The listener is told before the check moves.
                listener.onCollageSelected(getAdapterPosition());
                select(getAdapterPosition());
            }
        }
    }
}

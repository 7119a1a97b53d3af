/*
 * Shows the pattern images from the Pattern assets folder as square thumbnails, with a check on
 * the single selected one. A tap reports its position to the PatternSelectionListener, then
 * select() moves the check by rebinding the old and new rows. Item zero starts selected.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import app.support.AppUtils;

import com.solsalin.christmasgreetingcards.R;

import java.util.ArrayList;

public class PatternAdapter extends RecyclerView.Adapter {
    private Activity context;
    private ArrayList patterns;
    private PatternSelectionListener listener;
    int previousSelected = -1;
    private int selected = 0;

    public PatternAdapter(Activity activity, ArrayList patterns) {
        this.context = activity;
        this.patterns = patterns;
    }

    public void bindItem(PatternViewHolder holder, int position) {
        String pattern = (String) patterns.get(position);
        ImageLoader.getInstance().displayImage("assets://Pattern/" + pattern, holder.thumb, AppUtils.imageOptions);

        if (selected == position) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }
    }

    @Override
    public PatternViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the collage_item layout, so the holder looks up the same view ids as
        // CollageAdapter's holder.
        View v = LayoutInflater.from(context).inflate(R.layout.collage_item, parent, false);

        // Square cells as tall as the parent; the parent needs its height before holders are
        // created, or the cells get zero size.
        int size = parent.getHeight();

        Log.e(context.getLocalClassName(), "height: " + size);

        v.setLayoutParams(new RelativeLayout.LayoutParams(size, size));

        return new PatternViewHolder(v);
    }

    /**
     * Rebinds the previously checked row to hide its check and the new row to show it.
     */
    public void select(int position) {
        previousSelected = selected;
        selected = position;
        notifyItemChanged(previousSelected);
        notifyItemChanged(selected);
    }

    public void setListener(PatternSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (patterns != null) {
            return patterns.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((PatternViewHolder) viewHolder, position);
    }

    public interface PatternSelectionListener {
        void onPatternSelected(int selected);
    }

    class PatternViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumb;
        ImageView check;
        RelativeLayout container;

        PatternViewHolder(View itemView) {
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
                // a null check.
                listener.onPatternSelected(getAdapterPosition());
                select(getAdapterPosition());
            }
        }
    }
}

/*
 * Drives a horizontal tab strip of wording categories in which one tab at a time is marked
 * selected. A tap on a tab's name first tells the registered OnCategorySelectListener the tapped
 * position, then moves the selection, which rebinds only the old and the new tab. Binding reads
 * selectedPosition to choose the indicator, font weight and text color, and hides the divider
 * after the last tab. Tab widths are fixed when each holder is created, from the parent's size and
 * the number of categories.
 */
package com.solsalin.christmasgreetingcards.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.customview.CTextView;
import com.solsalin.christmasgreetingcards.data.WordingData;

import java.util.ArrayList;
import java.util.List;

public class CategoryTabAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List categories;
    private OnCategorySelectListener categoryListener;
    private ArrayList<Integer> invalidPosition = new ArrayList<>();
    private int position = 0;
    /**
     * Starts at 0, so the first tab shows as selected before any tap.
     */
    private int selectedPosition = 0;

    /**
     * Set from selectedPosition on each selection change; -1 only before the first change.
     */
    int previousPosition = -1;

    class CategoryTabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View divider;
        CTextView nameView;
        View selectedIndicator;

        CategoryTabHolder(View view) {
            super(view);
            this.selectedIndicator = view.findViewById(R.id.view_selected);
            this.divider = view.findViewById(R.id.view_divider);
            this.nameView = (CTextView) view.findViewById(R.id.tv_text);
            this.nameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is told before the selection moves, so at that moment selectedPosition
            // still holds the previous tab.
            if (v.getId() == R.id.tv_text) {
                if (CategoryTabAdapter.this.categoryListener != null) {
                    CategoryTabAdapter.this.categoryListener.onCategorySelect(getAdapterPosition());
                }

                // Both calls use the holder's current adapter position, so the reported tab and
                // the highlighted tab are the same.
                CategoryTabAdapter.this.setSelectedPosition(getAdapterPosition());
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategoryTab((CategoryTabHolder) holder, position);
    }

    @Override
    public CategoryTabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_category_tab, parent, false);

        // With three or more tabs each is 2.5 tabs per parent width, leaving half a tab visible as
        // a hint to scroll. Example: a 1000px parent gives 400px tabs; two tabs get 500px each,
        // and one tab gets the full 1000px.
        int width;
        if (categories.size() >= 3) {
            width = (int) (parent.getWidth() / 2.5f);
        } else {
            width = (categories.size() == 2 ? parent.getWidth() / 2
                    : parent.getWidth());
        }

        // Tabs take the full height of the strip.
        int height = parent.getHeight();
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        return new CategoryTabHolder(itemView);
    }

    /**
     * Notifies only the old and the new position, so just those two tabs rebind with the new
     * style; choosing the already selected tab notifies the same item twice.
     */
    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    public interface OnCategorySelectListener {
        void onCategorySelect(int position);
    }


    public CategoryTabAdapter(Activity activity, List list) {
        this.activity = activity;
        categories = list;
        // Logs the list size at error level under the activity's class name; the list must be
        // non-null here because size() is called on it.
        Log.e(activity.getLocalClassName(), "listCategory: " + list.size());
    }

    public void bindCategoryTab(CategoryTabHolder holder, int position) {
        // Items are expected to be WordingData.WordingItem entries; the raw list is cast on each
        // bind.
        holder.nameView.setText(((WordingData.WordingItem) categories.get(position)).getName());
        // Compares with the holder's adapter position, which selectedPosition also uses.
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
            holder.nameView.setFontStyle(activity.getString(R.string.f_bold));
            holder.nameView.setTextColor(ContextCompat.getColor(activity, R.color.font_color));
        } else {
            holder.selectedIndicator.setVisibility(View.GONE);

            // Unselected tabs use the regular font and a color state list, so their color can
            // follow view state such as pressed.
            holder.nameView.setFontStyle(activity.getString(R.string.f_regular));
            holder.nameView.setTextColor(ContextCompat.getColorStateList(activity, R.color.color_cat_text));
        }
        // The last tab has no divider after it.
        if (position == categories.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (categories != null) {
            return categories.size();
        }
        return 0;
    }

    /**
     * A null listener is allowed; taps then only move the selection.
     */
    public void setOnCategorySelectListener(OnCategorySelectListener onCategorySelectListener) {
        categoryListener = onCategorySelectListener;
    }
}

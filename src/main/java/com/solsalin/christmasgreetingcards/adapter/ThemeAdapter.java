/*
 * Shows a row of theme tools, each with a background color, an icon and a name, and reports the
 * tapped item's EditTool id to an optional ThemeSelectionListener. When showCheck is true, the
 * selected item shows a check mark and a different title font. When showCheck is false, every
 * check is hidden and select() only records the position without redrawing. Cell width follows the
 * same rule as DrawableAdapter: up to five items share the parent width, and more scroll with 4.5
 * visible.
 */
package com.solsalin.christmasgreetingcards.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.customview.CTextView;
import com.solsalin.christmasgreetingcards.data.EditTool;
import com.solsalin.christmasgreetingcards.data.ThemeItem;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter {
    private Activity context;
    private List<ThemeItem> themes;
    private ThemeSelectionListener listener;
    private boolean showCheck;
    /**
     * selectedPosition starts at 0; previousPosition holds the value that select() last replaced.
     */
    int selectedPosition = 0, previousPosition = -1;

    public ThemeAdapter(Activity context, List<ThemeItem> themes, boolean showCheck) {
        this.context = context;
        this.themes = themes;
        this.showCheck = showCheck;
    }

    public void bindTheme(ThemeViewHolder holder, int position) {
        // getColorBg() and getResId() are resource ids, resolved here through ContextCompat.
        holder.container.setBackgroundColor(ContextCompat.getColor(context, themes.get(position).getColorBg()));
        holder.icon.setImageDrawable(ContextCompat.getDrawable(context, themes.get(position).getResId()));
        holder.title.setText(themes.get(position).getName());

        if (showCheck) {
            // The selected title uses f_medium and the others use f_robotobold. Both are set on
            // every bind so recycled titles switch back.
            if (selectedPosition == holder.getAdapterPosition()) {
                holder.checkMark.setVisibility(View.VISIBLE);
                holder.title.setFontStyle(context.getString(R.string.f_medium));
            } else {
                holder.checkMark.setVisibility(View.GONE);
                holder.title.setFontStyle(context.getString(R.string.f_robotobold));
            }
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }

        // The divider is hidden only on the last item, so n items show n - 1 dividers.
        if (position == (themes.size() - 1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.theme_item, parent, false);

        int width;

        if (themes.size() > 5) {
            // Example: a 1080 px parent with 8 themes gives 240 px cells, and with 4 themes it
            // gives 1080 / 4 = 270 px. The list must not be empty, since its size is the divisor.
            width = (int) (parent.getWidth() / 4.5);
        } else {
            width = parent.getWidth() / themes.size();
        }

        v.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));

        return new ThemeViewHolder(v);
    }

    public void select(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;

        // Without showCheck nothing on screen depends on the selection, so the position is updated
        // but no rows are redrawn.
        if (showCheck) {
            notifyItemChanged(previousPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    public void setListener(ThemeSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (themes != null) {
            return themes.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindTheme((ThemeViewHolder) viewHolder, position);
    }

    public interface ThemeSelectionListener {
        void onThemeSelected(EditTool theme);
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        CTextView title;
        LinearLayout container;
        View checkMark, divider;

        ThemeViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
            title = (CTextView) itemView.findViewById(R.id.textView);
            checkMark = itemView.findViewById(R.id.checkMark);
            divider = itemView.findViewById(R.id.itemDivider);

            container = (LinearLayout) itemView.findViewById(R.id.layoutTheme);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.layoutTheme) {
                // A missing listener is allowed here, and the selection still moves afterwards.
                if (listener != null) {
                    listener.onThemeSelected(themes.get(getAdapterPosition()).getEnumId());
                }
                select(getAdapterPosition());
            }
        }
    }
}

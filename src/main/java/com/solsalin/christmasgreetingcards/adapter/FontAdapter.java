/*
 * Lists font names, each drawn in its own typeface, and highlights the chosen one. The fonts list
 * holds Strings that are either file paths containing "cache" or file names under the Font assets
 * folder. Tapping a row reports its position to the FontSelectionListener, then stores that entry
 * as the filter and redraws every row. bindFont highlights a row when the filter contains its
 * entry, ignoring case.
 */
package com.solsalin.christmasgreetingcards.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solsalin.christmasgreetingcards.R;

import java.io.File;
import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter {
    private Activity context;
    private ArrayList fonts;
    private FontSelectionListener listener;
    /**
     * Starts empty, so no row with a non-empty name is highlighted until the first tap.
     */
    private String filter = "";

    public FontAdapter(Activity context, ArrayList fonts) {
        this.context = context;
        this.fonts = fonts;

        Log.e(context.getLocalClassName(), "listFont.size(): " + fonts.size());
    }

    public void bindFont(FontViewHolder holder, int position) {
        // Typeface loading and the highlight share one try block, so a font that fails to load
        // also skips the highlight step for that row.
        try {
            // Downloaded fonts are stored in the cache directory, bundled ones in assets
            if (((String) fonts.get(position)).contains("cache")) {
                File file = new File((String) fonts.get(position));
                Typeface typeface = Typeface.createFromFile(file);
                holder.name.setTypeface(typeface);
            } else {
                // Bundled fonts load from Font/<entry> in the app's assets.
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Font/" + (String) fonts.get(position));
                holder.name.setTypeface(typeface);
            }

            // The match is a case-insensitive contains: a filter of "Lobster.ttf" highlights the
            // entry "lobster.ttf".
            if (filter.toLowerCase().contains(((String) fonts.get(position)).toLowerCase())) {
                // Both styles are set on every bind because recycled rows would otherwise keep the
                // previous row's colors.
                holder.name.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_blue_button));
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            } else {
                holder.name.setBackground(ContextCompat.getDrawable(context, R.drawable.background_round_white));
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.color_black_text));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.font_name, parent, false);
        return new FontViewHolder(v);
    }

    public void setFilter(String filter) {
        this.filter = filter;
        // Redraws all rows, because any row may gain or lose the highlight.
        notifyDataSetChanged();
    }

    public void setListener(FontSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (fonts != null) {
            return fonts.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFont((FontViewHolder) viewHolder, position);
    }

    public interface FontSelectionListener {
        void onFontSelected(int selected);
    }

    class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;

        FontViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.textFontName);
            name.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.textFontName:
                    // setListener must be called before any tap, because the listener is used
                    // without a null check. The tapped entry then becomes the filter.
                    listener.onFontSelected(getAdapterPosition());
                    setFilter((String) fonts.get(getAdapterPosition()));
                    break;
            }
        }
    }
}

/*
 * Shows a vertical list of card categories; each row holds a localized title, a more button and a
 * horizontal strip of template thumbnails. bindCategory picks the title language, hides the header
 * when that title is empty, and gives the row's inner RecyclerView a fresh TemplateAdapter.
 * Tapping the title or the more button turns the row's CategoryItem into JSON and opens
 * ActivityTemplates with it. The category list is shared by reference with the caller and read by
 * index, so changes to it must be followed by adapter notifications.
 */
package com.solsalin.christmasgreetingcards.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsalin.christmasgreetingcards.ActivityTemplates;
import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.customview.CTextView;
import com.solsalin.christmasgreetingcards.data.CategoryData;
import app.support.GridSpacingItemDecoration;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Scratch flag for one bind: set when the device language is a key of the category's name map,
     * and set back to false at the end of bindCategory so the next row starts fresh.
     */
    private boolean languageMatched = false;
    /**
     * Raw list of CategoryData.CategoryItem entries, so every read needs a cast.
     */
    private List categories;
    private Activity activity;

    public CategoryAdapter(Activity activity, List list) {
        this.activity = activity;
        this.categories = list;
    }

    private void openTemplates(int position) {
        // The type token makes Gson write the entry as a CategoryItem; ActivityTemplates receives
        // the resulting JSON string under the "CategoryData" extra.
        Type type = new TypeToken<CategoryData.CategoryItem>() {
        }.getType();
        String category = new Gson().toJson(categories.get(position), type);
        Intent intent = new Intent(activity, ActivityTemplates.class);
        intent.putExtra("CategoryData", category);
        activity.startActivity(intent);
        // Must follow startActivity so the new screen slides up while this one holds still.
        activity.overridePendingTransition(R.anim.slide_up, R.anim.activity_hold);
    }

    private void setupTemplateList(RecyclerView recyclerView, CategoryData.CategoryItem categoryItem) {
        // A new adapter is built on every bind, so a recycled row never shows the templates of its
        // previous category; passing true lets TemplateAdapter use its horizontal home sizing.
        TemplateAdapter templateAdapter = new TemplateAdapter(activity, categoryItem, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        // Holders are recycled and bound many times; the count check adds the spacing decoration
        // only once, where re-adding it would stack the spacing on each rebind.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(activity.getResources().getDimensionPixelSize(R.dimen.grid_item_spacing)));
        recyclerView.setAdapter(templateAdapter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryHolder) holder, position);
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_category, parent, false);
        return new CategoryHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }


    public void bindCategory(CategoryHolder holder, int position) {
        // Use the device language if the category has a name for it, otherwise English
        String language = Locale.getDefault().getLanguage();
        // Scans the name map's language keys for the device language code; the loop only confirms
        // a match, since the chosen key equals the current language.
        Set<String> keySet = ((CategoryData.CategoryItem) categories.get(position)).getName().keySet();
        for (String key : keySet) {
            if (key.equals(language)) {
                languageMatched = true;
                language = key;
            }
        }
        // Example: device language "de" with names for {"en", "fr"} finds no match, so the English
        // title is shown.
        if (!languageMatched) {
            language = "en";
        }

        // A category whose title is empty in the chosen language keeps its row but hides the
        // header, so only the template strip is visible.
        if (((String) ((CategoryData.CategoryItem) categories.get(position)).getName().get(language)).equals("")) {
            holder.container.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(((CategoryData.CategoryItem) categories.get(position)).getName().get(language));
        setupTemplateList(holder.templateList, (CategoryData.CategoryItem) categories.get(position));
        // Reset here, not at the start, so the flag is false before the next bind checks it.
        languageMatched = false;
    }

    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout container;
        CTextView titleView;
        RecyclerView templateList;
        AppCompatImageView moreButton;

        public CategoryHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_header);
            titleView = itemView.findViewById(R.id.tv_title);
            titleView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position, which stays correct
                    // after items above it have moved.
                    openTemplates(getAdapterPosition());
                }
            });
            templateList = itemView.findViewById(R.id.rv_templates);
            moreButton = itemView.findViewById(R.id.btn_more);
            moreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The more button opens the same template screen as the title.
                    openTemplates(getAdapterPosition());
                }
            });
        }

        public void onClick(View v) {
        }
    }
}

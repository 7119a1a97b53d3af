/*
 * Lists card categories, each as a row with a localized title and a nested horizontal RecyclerView
 * of that category's cards. bindCategory picks the title in the device language or falls back to
 * "en", and it hides the row when that title is empty. It also fills the nested row with a fresh
 * CardsAdapter created with fromHome set. Tapping the title or the expand icon serializes the
 * whole category to JSON and opens ActivityCards with it. languageMatched is scratch state shared
 * across binds and is reset at the end of each one.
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

import app.support.GridSpacingItemDecoration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsalin.christmasgreetingcards.ActivityCards;
import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.customview.CTextView;
import com.solsalin.christmasgreetingcards.data.CardsData.CardCategory;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public class CategoriesAdapter extends RecyclerView.Adapter {
    private Activity context;
    private List<CardCategory> categories;
    /**
     * Only meaningful during bindCategory; it is left false between binds so the next bind starts
     * clean.
     */
    private boolean languageMatched = false;

    public CategoriesAdapter(Activity context, List<CardCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    /**
     * Gson with a TypeToken turns the category at position into a JSON string passed as the
     * "Cards" extra, so the receiver must parse the same shape. The transition is set right after
     * startActivity so it applies to this launch.
     */
    private void openCards(int position) {
        Type type = new TypeToken<CardCategory>() {
        }.getType();
        String cards = new Gson().toJson(categories.get(position), type);

        Intent intent = new Intent(context, ActivityCards.class);
        intent.putExtra("Cards", cards);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    private void setupCardRow(RecyclerView row, CardCategory card) {
        // A new CardsAdapter is made on every bind, so a recycled row never keeps the previous
        // category's cards.
        CardsAdapter cardsAdapter = new CardsAdapter(context, card, true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        row.setLayoutManager(layoutManager);

        // The spacing decoration is added only on the first bind of a row view; recycled rows
        // already carry it, and adding it again would stack the spacing.
        if (row.getItemDecorationCount() == 0) {
            row.addItemDecoration(new GridSpacingItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.cards_spacing)));
        }

        row.setAdapter(cardsAdapter);
    }

    public void bindCategory(final CategoryViewHolder holder, int position) {
        String currentLanguage = Locale.getDefault().getLanguage();
        // Example: if the device language is "de" and the keys are {"en", "fr"}, no key matches
        // and the "en" title is used. The name map must therefore hold an "en" entry whenever the
        // device language has none.
        for (String key : categories.get(position).getName().keySet()) {
            if (key.equals(currentLanguage)) {
                languageMatched = true;
                currentLanguage = key;
            }
        }

        // Fall back to English when there is no title in the device language
        if (!languageMatched) {
            currentLanguage = "en";
        }

        // An empty title hides the whole category row. VISIBLE is set otherwise because a recycled
        // row may have been hidden by an earlier bind.
        if (categories.get(position).getName().get(currentLanguage).equals("")) {
            holder.container.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
        }

        holder.title.setText(categories.get(position).getName().get(currentLanguage));
        setupCardRow(holder.cardsRow, categories.get(position));

        // Reset here so the next category does not inherit this bind's match.
        languageMatched = false;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.simple_card_row, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindCategory((CategoryViewHolder) viewHolder, position);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CTextView title;
        RecyclerView cardsRow;
        LinearLayout container;
        AppCompatImageView expandIcon;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.layoutCategory);
            title = (CTextView) itemView.findViewById(R.id.categoryTitle);
            // The title and the expand icon both open the category at the holder's current adapter
            // position.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCards(getAdapterPosition());
                }
            });
            cardsRow = (RecyclerView) itemView.findViewById(R.id.cardsRow);

            expandIcon = (AppCompatImageView) itemView.findViewById(R.id.expandIcon);
            expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCards(getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View view) {

        }
    }
}

/*
 * Shows one card category as a grid. The category arrives as JSON in the "Cards" intent extra and
 * is parsed with Gson. The title uses the device language, falling back to English. The cards are
 * bound to a RecyclerView through CardsAdapter, with the column count taken from the category. A
 * banner ad is requested or shown through the shared AdsApplication on every resume; its load
 * listener is cleared on pause and set again on resume.
 */
package com.solsalin.christmasgreetingcards;

import app.support.GridSpacingItemDecoration;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solsalin.christmasgreetingcards.adapter.CardsAdapter;
import com.solsalin.christmasgreetingcards.data.CardsData.CardCategory;

import java.util.Locale;
import java.util.Set;

import base.BaseActivity;

public class ActivityCards extends BaseActivity {
    private AdsApplication application;
    private Activity activity;
    private boolean languageFound = false;

    /**
     * Starts a banner load if none has finished yet, otherwise shows the loaded banner at once for
     * the "templates" screen. The listener set afterwards shows the banner when a load completes,
     * so a load started here still reaches this screen.
     */
    void showAds(){
        if(!application.bannerLoaded){
            application.loadBanner(getApplicationContext(),true);
        }
        else{
            application.showBannerForScreen(this, findViewById(R.id.adView), "templates");
        }
        application.setBannerListener(new AdsApplication.BannerListener() {
            @Override
            public void onBannerLoaded(boolean bannerLoaded) {
                // Uses the activity field because this inside the anonymous listener refers to the
                // listener, not the screen.
                application.showBannerForScreen(activity, findViewById(R.id.adView), "templates");
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing screen zooms out while the one beneath it stays
        // still.
        overridePendingTransition(R.anim.anim_no_change, R.anim.zoom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.fragment_cards);

        application = (AdsApplication)getApplication();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.text_color_hero));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final String category = getIntent().getStringExtra("Cards");
        final CardCategory categoryObj = new Gson().fromJson(category, CardCategory.class);
        // Use the device language for the title when available, otherwise English
        String lang = Locale.getDefault().getLanguage();
        // For example, device language "de" with name keys {en, fr} matches nothing, so the title
        // is looked up under "en".
        Set<String> key = categoryObj.getName().keySet();
        for(String k: key){
            if(k.equals(lang)){
                languageFound = true;
                lang = k;
            }
        }
        if (!languageFound)
            lang = "en";
        setTitle(categoryObj.getName().get(lang));

        final CardsAdapter adapter = new CardsAdapter(this, categoryObj, false);
        // The grid gets as many columns as the category's getGrid value.
        final LinearLayoutManager manager = new GridLayoutManager(this, categoryObj.getGrid());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        ((RecyclerView)findViewById(R.id.rv_new)).setLayoutManager(manager);
        ((RecyclerView)findViewById(R.id.rv_new)).addItemDecoration(new GridSpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.cards_item_margin)));
        ((RecyclerView)findViewById(R.id.rv_new)).setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        // Returns true for every item, so all menu selections count as handled here.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner listener is set again in onResume.
        application.setBannerListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showAds();
    }
}

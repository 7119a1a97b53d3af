/*
 * Lists the templates of one category in a grid. The category arrives as JSON in the
 * "CategoryData" extra and is parsed with Gson; its localized name becomes the title, and its grid
 * value sets the column count. The banner is requested or shown on each resume, and its listener
 * is cleared on pause so it is not called while the screen is in the background.
 */
package com.solsalin.christmasgreetingcards;

import base.BaseActivity;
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
import com.solsalin.christmasgreetingcards.adapter.TemplateAdapter;
import com.solsalin.christmasgreetingcards.data.CategoryData;

import java.util.Locale;
import java.util.Set;

public class ActivityTemplates extends BaseActivity {
    private Activity activity;
    private boolean languageMatched = false;
    private AdsApplication adsApplication;

    /**
     * Requests a banner when none is loaded yet, otherwise shows the loaded one at once; the
     * listener shows it once the ad layer reports a load.
     */
    void loadAds() {
        if (!adsApplication.bannerLoaded)
            adsApplication.loadBanner(getApplicationContext(), true);
        else
            adsApplication.showBannerForScreen(this, findViewById(R.id.adView), "templates");

        adsApplication.setBannerListener(new AdsApplication.BannerListener() {
            @Override
            public void onBannerLoaded(boolean isReady) {
                adsApplication.showBannerForScreen(activity,
                        findViewById(R.id.adView), "templates");
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left_fd, R.anim.slide_out_right_fd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.activity_recycle_view);
        adsApplication = (AdsApplication) getApplication();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white_90));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Gson templates = new Gson();
        CategoryData.CategoryItem categoryItem = templates.fromJson(
                getIntent().getStringExtra("CategoryData"),
                CategoryData.CategoryItem.class
        );

        // Uses the device language if the category has a name for it, otherwise "en". Example: on
        // a French device with names {"en","de"}, nothing matches and the English name becomes the
        // title.
        String current = Locale.getDefault().getLanguage();
        Set<String> keys = categoryItem.getName().keySet();
        for(String key : keys){
            if(key.equals(current)){
                languageMatched = true;
                current = key;
            }
        }
        if(!languageMatched)
            current = "en";
        setTitle(categoryItem.getName().get(current));

        TemplateAdapter categoryAdapter =
                new TemplateAdapter(activity, categoryItem, false);

        RecyclerView categoryRecyclerView = findViewById(R.id.recyclerView);
        // The grid manager extends LinearLayoutManager, so it fits this type; the column count
        // comes from the category.
        LinearLayoutManager layoutManager =
                new GridLayoutManager(activity,
                        categoryItem.getGrid());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        categoryRecyclerView.setLayoutManager(layoutManager);
        // Gap between cells, in pixels from the _8sdp dimension.
        categoryRecyclerView.addItemDecoration(
                new GridSpacingItemDecoration(
                        getResources().getDimensionPixelSize(R.dimen._8sdp)
                )
        );
        categoryRecyclerView.setAdapter(categoryAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like back; every item reports handled, whichever was tapped.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner listener is set again in onResume.
        adsApplication.setBannerListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();
    }
}

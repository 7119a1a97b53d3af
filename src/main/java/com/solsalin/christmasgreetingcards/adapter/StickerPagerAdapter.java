/*
 * Builds one ViewPager page per sticker group in StickerData; each page is a four-column grid of
 * sticker images fed by an ImageUrlAdapter. When a sticker is tapped, the grid position is mapped
 * back to that group's path list and the path goes to the OnStickerSelectListener, if one is set.
 * ViewPager creates and removes pages through instantiateItem and destroyItem, and the page view
 * itself is the key object that isViewFromObject compares.
 */
package com.solsalin.christmasgreetingcards.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.data.StickerData;
import app.support.GridSpacingItemDecoration;

import java.util.ArrayList;

public class StickerPagerAdapter extends PagerAdapter {
    private Activity activity;
    private View pageContainer;
    private StickerData stickers;
    private OnStickerSelectListener itemSelectListener;

    public interface OnStickerSelectListener {
        void onStickerSelect(String stickerPath);
    }

    public StickerPagerAdapter(Activity activity, StickerData stickerData) {
        this.activity = activity;
        this.stickers = stickerData;
        // Inflating with a non-null root attaches the layout to the activity's rl_sticker_page
        // view at construction.
        this.pageContainer = activity.getLayoutInflater().inflate(R.layout.item_sticker_page, activity.findViewById(R.id.rl_sticker_page));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so removing it undoes the
        // addView there.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // One page per sticker group.
        return this.stickers.getSticker().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.item_theme, container, false);
        RecyclerView rvStickerPage = layout.findViewById(R.id.rv_stickers);
        ((ViewPager) container).addView(layout);
        // Four columns on each page, laid out top to bottom.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(this.activity, 4);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvStickerPage.setLayoutManager(linearLayoutManager);
        // The spacing decoration reads the span count of 4 from the grid above, so it lines up with the columns.
        rvStickerPage.addItemDecoration(new GridSpacingItemDecoration(activity.getResources().getDimensionPixelSize(R.dimen.grid_item_spacing)));
        // Copies the group's paths into a new list for the image adapter, one entry per sticker.
        ArrayList list = new ArrayList();
        final StickerData.StickerItem sticker = this.stickers.getSticker().get(position);
        for (int i = 0; i < sticker.getArray().size(); i++) {
            list.add(sticker.getArray().get(i));
        }
        ImageUrlAdapter imageURLAdapter = new ImageUrlAdapter(this.activity, list);
        imageURLAdapter.setUrlClickListener(new ImageUrlAdapter.UrlClickListener() {
            // This position is the tapped cell in the grid, not the page position, and indexes the
            // same group's path list.
            public void onUrlClick(int position) {
                if (StickerPagerAdapter.this.itemSelectListener != null) {
                    StickerPagerAdapter.this.itemSelectListener.onStickerSelect(sticker.getArray().get(position));
                }
            }
        });
        rvStickerPage.setAdapter(imageURLAdapter);
        // The returned view is the key ViewPager later hands to isViewFromObject and destroyItem.
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the item_theme root to be a RelativeLayout; the check is identity,
        // true only for the page built for that object.
        return view == ((RelativeLayout) object);
    }

    public void setOnStickerSelectListener(OnStickerSelectListener onStickerSelectListener) {
        this.itemSelectListener = onStickerSelectListener;
    }
}

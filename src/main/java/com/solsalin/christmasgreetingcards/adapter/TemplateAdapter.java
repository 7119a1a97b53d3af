/*
 * Lists the templates of one category as thumbnails loaded through Universal Image Loader, with an
 * ad badge on entries flagged as ads. Each cell's size comes from the screen width, the category's
 * column count and its width-to-height ratio. A tap on a normal template opens ActivityEdit with
 * the template id and card URL when the network is up, while a tap on an ad opens its URL and
 * records the click.
 */
package com.solsalin.christmasgreetingcards.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.solsalin.christmasgreetingcards.ActivityEdit;
import com.solsalin.christmasgreetingcards.ActivityHome;
import com.solsalin.christmasgreetingcards.AdsApplication;
import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.data.CategoryData;
import app.share.ShareHelper;
import app.util.ClickRecorder;

public class TemplateAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private CategoryData.CategoryItem category;
    private ShareHelper deviceUtil;
    /**
     * True when the adapter fills a row of the home screen's category list, where CategoryAdapter
     * passes true.
     */
    private boolean isHomeLayout = false;
    /**
     * Thumbnails are cached in memory and on disk, show a placeholder while loading, and apply
     * EXIF orientation.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false).considerExifParams(true).showImageOnLoading(R.drawable.bg_image).bitmapConfig(Bitmap.Config.ARGB_8888).build();

    public TemplateAdapter(Activity activity, CategoryData.CategoryItem category, boolean isHomeLayout) {
        this.activity = activity;
        this.category = category;
        this.isHomeLayout = isHomeLayout;
        this.deviceUtil = new ShareHelper(activity);
    }

    public void bindTemplate(TemplateHolder holder, int position) {
        // The badge's visibility is set both ways because holders are recycled.
        if (this.category.getTemplates().get(position).isAd()) {
            holder.adBadge.setVisibility(View.VISIBLE);
        } else {
            holder.adBadge.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(this.category.getTemplates().get(position).getThumb(), holder.thumbnail, this.imageOptions);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTemplate((TemplateHolder) holder, position);
    }

    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.activity).inflate(R.layout.item_template, parent, false);
        // Cell width is the screen width split into the category's columns, minus a fiftieth of
        // the screen as margin. Example: a 1080px screen and 3 columns give 360 - 21 = 339px.
        int width = (this.deviceUtil.getScreenSize()[0] / this.category.getGrid()) - (this.deviceUtil.getScreenSize()[0] / 50);
        // The horizontal column count applies only when the host is exactly ActivityHome and the
        // home flag is set; any other combination keeps the grid width.
        if (this.activity.getClass() == ActivityHome.class && this.isHomeLayout) {
            width = (int) (this.deviceUtil.getScreenSize()[0] / this.category.getGrid_hor()) - this.deviceUtil.getScreenSize()[0] / 50;
        }
        // Height keeps the category's aspect ratio using integer math. Example: width 339 with a
        // category of 1000 by 1500 gives 1500 * 339 / 1000 = 508px.
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(width, (this.category.getHeight() * width) / this.category.getWidth()));
        return new TemplateHolder(itemView);
    }

    public int getItemCount() {
        // A category without a template list shows no cells.
        if (this.category.getTemplates() != null) {
            return this.category.getTemplates().size();
        }
        return 0;
    }

    class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView adBadge;
        RelativeLayout itemContainer;
        ImageView thumbnail;

        TemplateHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.img_template);
            this.itemContainer = itemView.findViewById(R.id.container);
            this.adBadge = itemView.findViewById(R.id.iv_ad_badge);
            this.itemContainer.setOnClickListener(this);
        }

        public void onClick(View v) {
            if (v.getId() == R.id.container) {
                // Looks up the template by the holder's current position at tap time.
                CategoryData.CategoryItem.TemplateItem template = TemplateAdapter.this.category.getTemplates().get(getAdapterPosition());
                if (!template.isAd()) {
                    Intent intent = new Intent(TemplateAdapter.this.activity, ActivityEdit.class);
                    // Extras tell ActivityEdit the image comes from a template and which template
                    // and card to load.
                    intent.putExtra("IMAGE", "TEMPLATES");
                    intent.putExtra("TEMPLATEID", template.getId());
                    intent.putExtra("CARDURL", template.getCardurl());
                    // Without a network only a short "No internet" toast appears, and the edit
                    // screen does not open.
                    if (((AdsApplication) TemplateAdapter.this.activity.getApplication()).isNetworkAvailable()) {
                        TemplateAdapter.this.activity.startActivity(intent);
                    } else {
                        Toast.makeText(TemplateAdapter.this.activity, "No internet", Toast.LENGTH_SHORT).show();
                    }
                } else { //ad url
                    ShareHelper shareHelper = new ShareHelper(activity);
                    shareHelper.openUrl(template.getAdurl());
                    // The click is recorded only when the ad has a URL.
                    if (template.getAdurl() != null) {
                        ClickRecorder installTracker = new ClickRecorder(activity);

                        // Removing the store-page prefix leaves the advertised app's package id,
                        // which is recorded with this app's package name.
                        installTracker.recordClick(
                                "" + activity.getPackageName(), "" + template.getAdurl().replace("https://play.google.com/store/apps/details?id=", "")
                        );
                    }
                }
            }
        }
    }
}

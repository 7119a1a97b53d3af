/*
 * Shows the cards of one category as thumbnails in a RecyclerView and reacts to taps on them.
 * onCreateViewHolder sizes each cell from getScreenSize()[0], the category's grid count and the
 * card's width/height ratio. bindCard then loads the thumbnail through the shared ImageLoader and
 * shows an ad badge for ad items. A tap on a normal card starts ActivityEdit with the category and
 * card numbers, while a tap on an ad item opens its URL through ShareHelper and records the click.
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

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.util.ClickRecorder;
import app.share.ShareHelper;

import com.solsalin.christmasgreetingcards.ActivityEdit;
import com.solsalin.christmasgreetingcards.ActivityHome;
import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.data.CardsData.CardCategory;
import com.solsalin.christmasgreetingcards.data.CardsData.CardCategory.CardItem;

public class CardsAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private CardCategory cards;
    /**
     * Used in the shown code only for getScreenSize() when sizing cells; one instance is built per
     * adapter.
     */
    private ShareHelper adHelper;
    /**
     * When true and the host is ActivityHome, cells use getGrid_hor() instead of getGrid() to
     * compute their width.
     */
    private boolean fromHome = false;

    /**
     * Shared by every bindCard call: thumbnails are cached in memory and on disc, the placeholder
     * drawable shows while loading, and bitmaps decode as ARGB_8888.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .resetViewBeforeLoading(false)
            .considerExifParams(true)
            .showImageOnLoading(R.drawable.placeholder_images)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    public CardsAdapter(Activity activity, CardCategory cards, boolean fromHome) {
        this.activity = activity;
        this.cards = cards;
        this.fromHome = fromHome;
        adHelper = new ShareHelper(activity);
    }

    /**
     * Badge visibility is set in both branches because holders are recycled; a view last used for
     * an ad would otherwise keep its badge.
     */
    public void bindCard(final CardViewHolder holder, int position) {
        if (cards.getCards_details().get(position).isAd()) {
            holder.adBadge.setVisibility(View.VISIBLE);
        } else {
            holder.adBadge.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(cards.getCards_details().get(position).getThumb(), holder.thumb, imageOptions);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.simple_cards, parent, false);

        // Card width follows the screen width and the category's grid, minus a small margin
        int width = (adHelper.getScreenSize()[0] / cards.getGrid()) - (adHelper.getScreenSize()[0] / 50);

        // The class comparison is exact, so a subclass of ActivityHome gets the normal grid width
        // even with fromHome set.
        if (activity.getClass() == ActivityHome.class && fromHome) {
            // Example: with getScreenSize()[0] = 1080 and getGrid_hor() = 3, the width is 1080 / 3
            // - 1080 / 50 = 360 - 21 = 339 px, using integer division throughout.
            width = (int) ((adHelper.getScreenSize()[0] / cards.getGrid_hor())) - (adHelper.getScreenSize()[0] / 50);
        }

        // Keeps the card's aspect ratio. Multiplying before dividing limits truncation, e.g. 339 *
        // 800 / 600 = 452. getWidth() must be non-zero.
        int height = width * cards.getHeight() / cards.getWidth();

        v.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        return new CardViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null card list is treated as an empty category with no items.
        if (cards.getCards_details() != null) {
            return cards.getCards_details().size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindCard((CardViewHolder) viewHolder, position);
    }

    class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumb;
        ImageView adBadge;
        RelativeLayout cardLayout;

        CardViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.imageView);
            adBadge = (ImageView) itemView.findViewById(R.id.adBadge);
            cardLayout = (RelativeLayout) itemView.findViewById(R.id.layoutCard);

            cardLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.layoutCard) {

                // The item is looked up by the adapter position at click time, not by the position
                // captured when the card was bound.
                CardItem item = cards.getCards_details().get(getAdapterPosition());

                if (!item.isAd()) {
                    Intent intent = new Intent(activity, ActivityEdit.class);
                    intent.putExtra("IMAGE", "ASSETS");
                    // The extras carry the category's getCat_no() and, under "position", the
                    // card's own getCard_no() rather than its index in this list.
                    intent.putExtra("categoryPosition", cards.getCat_no());
                    intent.putExtra("position", cards.getCards_details().get(getAdapterPosition()).getCard_no());
                    activity.startActivity(intent);
                } else {
                    // Ad items open their link instead of the editor
                    ShareHelper helper = new ShareHelper(activity);
                    helper.openUrl(item.getAdurl());

                    // openUrl runs before this null check, so a null ad URL still reaches it; only
                    // the click record is skipped.
                    if (item.getAdurl() != null) {
                        ClickRecorder launcher = new ClickRecorder(activity);
                        // The store prefix is stripped so the remaining text is the package id
                        // handed to the click recorder.
                        launcher.recordClick(activity.getPackageName() + "", item.getAdurl().replace("https://play.google.com/store/apps/details?id=", "") + "");
                    }
                }
            }
        }
    }
}

/*
 * Shows the entries of a StickerData pack as square tiles, each with a thumbnail, a name and a
 * selection indicator. Tiles are sized at the parent's width divided by 4.5. selectedPosition
 * marks the highlighted tile, which bindSticker draws with a visible indicator and a bold font. A
 * tap first reports the position to the optional StickerClickListener and then moves the highlight
 * through selectSticker, which rebinds only the old and new tiles.
 */
package com.solsalin.christmasgreetingcards.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.support.AppUtils;

import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.customview.CTextView;
import com.solsalin.christmasgreetingcards.data.StickerData;

public class StickerAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private StickerData stickerPack;
    private StickerClickListener listener;

    /**
     * Starts at 0, so the first tile is highlighted before any tap.
     */
    int selectedPosition = 0;
    /**
     * Holds -1 until the first selectSticker call, after which it holds the last highlighted
     * position.
     */
    int previousPosition = -1;

    public StickerAdapter(Activity activity, StickerData stickerPack) {
        this.activity = activity;
        this.stickerPack = stickerPack;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View stickerView = LayoutInflater.from(activity).inflate(R.layout.item_sticker_category, parent, false);
        // The result is truncated to an int; a parent 1080 px wide gives 240 px squares.
        int imageSize = (int) (parent.getWidth() / 4.5);
        stickerView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        return new StickerViewHolder(stickerView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindSticker((StickerViewHolder) holder, position);
    }

    public void bindSticker(StickerViewHolder holder, int position) {
        // Thumbnails load through the Universal Image Loader singleton with the shared
        // AppUtils.imageOptions.
        ImageLoader.getInstance().displayImage(stickerPack.getSticker().get(position).getThumb(), holder.thumb, AppUtils.imageOptions);
        holder.nameText.setText(stickerPack.getSticker().get(position).getName());
        // The highlighted tile shows its indicator and uses the bold font string resource; every
        // other tile hides the indicator and uses the regular one.
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
            holder.nameText.setFontStyle(activity.getString(R.string.f_bold));
        } else {
            holder.selectedIndicator.setVisibility(View.GONE);
            holder.nameText.setFontStyle(activity.getString(R.string.f_regular));
        }
        // The last tile hides its divider, so no separator trails the list.
        if (position == stickerPack.getSticker().size() - 1)
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null pack yields no tiles.
        if (stickerPack != null) {
            return stickerPack.getSticker().size();
        } else {
            return 0;
        }
    }

    /**
     * Notifying both positions clears the old highlight and draws the new one without rebinding
     * other tiles. Selecting the tile that is already selected notifies the same item twice.
     */
    public void selectSticker(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    public void setStickerClickListener(StickerClickListener listener) {
        this.listener = listener;
    }

    class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout container;
        View selectedIndicator;
        CTextView nameText;
        ImageView thumb;
        View divider;

        StickerViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image);
            nameText = itemView.findViewById(R.id.textView);
            selectedIndicator = itemView.findViewById(R.id.indicator);
            divider = itemView.findViewById(R.id.divider);
            container = itemView.findViewById(R.id.layoutSticker);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layoutSticker:
                    // Unlike the other adapters' holders, this listener is optional.
                    if (listener != null) {
                        listener.onStickerClick(getAdapterPosition());
                    }
                    // Runs after the listener call, so selectedPosition still holds the old value
                    // while onStickerClick runs.
                    selectSticker(getAdapterPosition());
                    break;
            }
        }

    }

    public interface StickerClickListener {
        void onStickerClick(int position);
    }

}

/*
 * Lists saved cards (PhotoItem entries) as thumbnails sized from the device screen. Each image
 * loads through the Universal Image Loader from a file URL that ShareHelper builds out of the
 * item's getThumbBitmap() value. Each cell has a container, an edit button and a remove button,
 * and a tap on any of them reports its adapter position to one ThumbnailActionListener method.
 */
package com.solsalin.christmasgreetingcards.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.share.ShareHelper;

import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.data.PhotoItem;

import java.util.ArrayList;

public class ThumbnailAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList thumbnails;
    private ThumbnailActionListener listener;
    /**
     * Created once in the constructor and used both for the screen size and for building file
     * URLs.
     */
    private ShareHelper imageHelper;

    public ThumbnailAdapter(Activity activity, ArrayList thumbnails) {
        this.activity = activity;
        this.thumbnails = thumbnails;
        this.imageHelper = new ShareHelper(activity);
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View thumbnailView = LayoutInflater.from(activity).inflate(R.layout.item_saved_card, parent, false);
        // With S as the first value from getScreenSize(), the width is S/3 - 10 using integer
        // division, and the height is S/2.11 - 10 truncated. For S = 1080, that gives 350 x 501.
        int imageWidth = imageHelper.getScreenSize()[0] / 3 - 10;
        int imageHeight = (int) (imageHelper.getScreenSize()[0] / 2.11 - 10);
        thumbnailView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
        return new ThumbnailViewHolder(thumbnailView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindThumbnail((ThumbnailViewHolder) holder, position);
    }

    public void bindThumbnail(ThumbnailViewHolder holder, final int position) {
        // The thumbnail URL is loaded without the display options that the other adapters pass.
        ImageLoader.getInstance().displayImage(imageHelper.toFileUrl(((PhotoItem) thumbnails.get(position)).getThumbBitmap()), holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        // A null list yields no thumbnails.
        if (thumbnails != null) {
            return thumbnails.size();
        } else {
            return 0;
        }
    }

    public void setThumbnailActionListener(ThumbnailActionListener listener) {
        this.listener = listener;
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail, removeButton, editButton;
        RelativeLayout container;

        ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image);
            removeButton = itemView.findViewById(R.id.removeButton);
            editButton = itemView.findViewById(R.id.editButton);
            container = itemView.findViewById(R.id.container);
            container.setOnClickListener(this);
            editButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Each of the three views registered in the constructor reaches one listener method
            // through its id. listener is used without a null check, so setThumbnailActionListener
            // must be called before a tap.
            switch (view.getId()) {
                case R.id.container:
                    listener.onThumbnailClick(getAdapterPosition());
                    break;
                case R.id.editButton:
                    listener.onDeleteClick(getAdapterPosition());
                    break;
                case R.id.removeButton:
                    listener.onOpenClick(getAdapterPosition());
                    break;
            }
        }
    }

    public interface ThumbnailActionListener {

        void onThumbnailClick(int position);

        void onDeleteClick(int position);

        void onOpenClick(int position);

    }

}

/*
 * Shows images loaded from URL strings in a RecyclerView, each in a square cell about a quarter of
 * the parent's width. bindImage hands the URL at a position to the Universal Image Loader
 * singleton with the shared AppUtils.imageOptions. A tap on a cell's container reports its adapter
 * position to the UrlClickListener.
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

import app.support.AppUtils;

import com.solsalin.christmasgreetingcards.R;

import java.util.ArrayList;

public class ImageUrlAdapter extends RecyclerView.Adapter {

    /**
     * The constructor overwrites this empty default with the caller's list, which may be null;
     * getItemCount handles that case.
     */
    private ArrayList urls = new ArrayList();
    private Activity activity;
    private UrlClickListener listener;

    public ImageUrlAdapter(Activity activity, ArrayList urls) {
        this.activity = activity;
        this.urls = urls;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((UrlViewHolder) holder, position);
    }

    public void bindImage(UrlViewHolder holder, int position) {
        // Elements are cast to String, so the list must hold only URL strings.
        ImageLoader.getInstance().displayImage((String) (urls.get(position)), holder.image, AppUtils.imageOptions);
    }

    @Override
    public UrlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View imageView = LayoutInflater.from(activity).inflate(R.layout.item_image_url, parent, false);
        // Both divisions are integer divisions; a parent 1080 px wide gives 270 - 15 = 255 px
        // squares.
        int imageSize = parent.getWidth() / 4 - parent.getWidth() / 70;
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
        return new UrlViewHolder(imageView);
    }


    @Override
    public int getItemCount() {
        // A null list yields an empty RecyclerView instead of a NullPointerException.
        if (urls != null) {
            return urls.size();
        } else {
            return 0;
        }
    }

    public void setUrlClickListener(UrlClickListener listener) {
        this.listener = listener;
    }

    class UrlViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        RelativeLayout container;

        UrlViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            container = itemView.findViewById(R.id.container);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.container:
                    // listener is used without a null check, so setUrlClickListener must be called
                    // before a tap.
                    listener.onUrlClick(getAdapterPosition());
                    break;
            }
        }

    }

    public interface UrlClickListener {
        void onUrlClick(int position);
    }

}

package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsalin.christmasgreetingcards.R;

import java.util.ArrayList;

import app.config.AppPromotionConfig;

/**
 * The "more apps" grid: each item shows a promoted app's icon and name and a button. A tap on the
 * item reports onItemClick, a tap on the button onButtonClick, both with the item's position.
 */
public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.AppViewHolder> {
    private final Activity activity;
    private final ArrayList<AppPromotionConfig> apps;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onButtonClick(int position);
    }

    public AppGridAdapter(Activity activity, ArrayList<AppPromotionConfig> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.itemAppGrid, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppPromotionConfig app = apps.get(position);
        holder.name.setText(app.getAppsName());
        ImageLoader.getInstance().displayImage(app.getAppsIcon(), holder.icon);
    }

    @Override
    public int getItemCount() {
        return apps != null ? apps.size() : 0;
    }

    class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView name;
        TextView button;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.appIcon);
            name = itemView.findViewById(R.id.appName);
            button = itemView.findViewById(R.id.appButton);
            itemView.setOnClickListener(this);
            button.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (listener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            if (view == button) {
                listener.onButtonClick(position);
            } else {
                listener.onItemClick(position);
            }
        }
    }
}

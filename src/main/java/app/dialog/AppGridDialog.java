/*
 * Shows a dialog with a two-column grid of promoted apps, plus confirm, more-apps and cancel
 * buttons. The apps come from a list of AppPromotionConfig entries. The constructor only stores
 * the list and sets window traits. Views, the adapter and the window size are built in onCreate,
 * so updateButtonWeights and every click path work only after the dialog has been created. Tapping
 * a grid item or its button opens the entry's URL through ShareHelper and records the click with
 * ClickRecorder. After layout, a posted task sizes the list to fit its rows, capped at 70% of the
 * screen height.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.adapter.AppGridAdapter;
import app.config.AppPromotionConfig;
import com.solsalin.christmasgreetingcards.R;
import app.share.ShareHelper;
import app.util.ClickRecorder;
import app.support.GridSpacingItemDecoration;

public class AppGridDialog extends Dialog implements View.OnClickListener {

    private RecyclerView appList;
    private Gson gson = new Gson();
    /**
     * Raw list whose elements are cast to AppPromotionConfig on every item click; it is handed to
     * AppGridAdapter as is.
     */
    private ArrayList apps;
    private TextView moreAppsButton;
    private TextView cancelButton;
    /**
     * Assigned in onCreate; onClick and the item callbacks call it, so they rely on onCreate
     * having run.
     */
    private ShareHelper actionHelper;
    private Activity activity;
    private WindowManager.LayoutParams layoutParams;
    private AppGridListener listener;

    public AppGridDialog(Activity context, ArrayList listJson) {
        super(context);

        activity = context;

        // Requested in the constructor, before onCreate calls setContentView, because the title
        // feature must be set before content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setCancelable(true); //点击外部可dismiss

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置窗口背景透明

        apps = listJson;
    }

    public void setListener(AppGridListener listener) {
        this.listener = listener;
    }

    // 根据是否显示两个按钮调整按钮布局权重
    public void updateButtonWeights(boolean showMoreApps) {
        // The same margin goes on all four sides of each button laid out below.
        int margin = (int) activity.getResources().getDimension(R.dimen.buttonMargin);
        if (showMoreApps) {
            // Both buttons share this one params object with zero width and weight 49 each, so the
            // weights alone split the row between them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 49);
            params.setMargins(margin, margin, margin, margin);
            moreAppsButton.setLayoutParams(params);

            cancelButton.setLayoutParams(params);
        } else {
            // With no more-apps button, the cancel button takes weight 100; the more-apps button's
            // own params are left as they were.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 100);
            params.setMargins(margin, margin, margin, margin);
            cancelButton.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gridConfirmButton) {
            // Dismisses before notifying, so the listener runs with the dialog already closed.
            dismiss();

            if (listener != null) {
                listener.onConfirm();
            }
        } else if (v.getId() == R.id.moreAppsButton) {
            actionHelper.openAppPage();
        } else if (v.getId() == R.id.gridCancelButton) {
            // Cancel does not dismiss here; the dialog stays open unless the listener closes it.
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogAppGrid);
        actionHelper = new ShareHelper(activity);

        findViewById(R.id.gridConfirmButton).setOnClickListener(this);
        moreAppsButton = findViewById(R.id.moreAppsButton);
        cancelButton = findViewById(R.id.gridCancelButton);
        moreAppsButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        appList = findViewById(R.id.appList);

        // Two columns must match the span count used in the height math; the spacing decoration
        // reads it from this manager.
        LinearLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        appList.setLayoutManager(layoutManager);
        GridSpacingItemDecoration itemDecoration =
                new GridSpacingItemDecoration(activity.getResources().getDimensionPixelSize(R.dimen.gridSpacing));

        AppGridAdapter adapter = new AppGridAdapter(activity, apps);
        // 设置点击事件监听器
        adapter.setOnItemClickListener(new AppGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Item taps and button taps do the same thing: open the entry's URL, then record
                // the click under this app's package name and the promoted app's package name.
                actionHelper.openUrl(((AppPromotionConfig)apps.get(position)).getUrl());
                ClickRecorder recorder = new ClickRecorder(activity);
                recorder.recordClick(activity.getPackageName(),
                        ((AppPromotionConfig)apps.get(position)).getPackageName());
            }

            @Override
            public void onButtonClick(int position) {
                actionHelper.openUrl(((AppPromotionConfig)apps.get(position)).getUrl());
                ClickRecorder recorder = new ClickRecorder(activity);
                recorder.recordClick(activity.getPackageName(),
                        ((AppPromotionConfig)apps.get(position)).getPackageName());
            }
        });
        appList.setAdapter(adapter);

        appList.addItemDecoration(itemDecoration);

        appList.post(() -> {
            // Runs later on the UI thread, once the adapter is attached, and sizes the list from
            // the item count. For example, 5 items give ceil(5 / 2) = 3 rows, and the float
            // divisor keeps the division from truncating.
            int itemCount = adapter.getItemCount();
            float spanCount = 2f;
            int rows = (int) Math.ceil(itemCount / spanCount);

            // 动态计算 item 高度
            View itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.itemAppGrid, appList, false);
            // Zero specs mean UNSPECIFIED on both axes, so this is the item layout's natural
            // height, not its height inside a grid cell.
            itemView.measure(0, 0);
            int itemHeight = itemView.getMeasuredHeight();

            // 计算总高度
            int spacing = activity.getResources().getDimensionPixelSize(R.dimen.gridSpacing);
            // Spacing sits only between rows: 3 rows of 300 px with 16 px spacing give 900 + 32 =
            // 932 px.
            int totalHeight = (rows * itemHeight) + ((rows - 1) * spacing);

            int maxHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.7);
            // On a 1920 px tall screen the cap is 1344 px, and longer lists scroll inside it. The
            // extra height is added after the cap, so the final height can exceed 70%.
            int finalHeight = Math.min(totalHeight, maxHeight);

            // 加上额外的高度
            int padding = activity.getResources().getDimensionPixelSize(R.dimen.gridExtraHeight);

            // 设置最终高度
            ViewGroup.LayoutParams params = appList.getLayoutParams();
            params.height = finalHeight + padding;
            appList.setLayoutParams(params);
        });

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        int[] size = actionHelper.getScreenSize();
        // Ninety percent of the screen width, for example 1080 - 108 = 972 px, while the height
        // wraps the content.
        layoutParams.width = size[0] - size[0] / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }

    /**
    * 对话框按钮事件监听器接口
    */
    public interface AppGridListener {
        void onConfirm();
        void onCancel();
    }
}

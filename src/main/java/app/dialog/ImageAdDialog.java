/*
 * Shows a full-image advertisement for a randomly chosen promoted app and opens that app's URL
 * when the image is tapped. onCreate loads the image with a listener: on failure it dismisses the
 * dialog, and on success it stores the bitmap size and posts ImageSizeAdjuster to resize the view
 * to the image's aspect ratio. The window size depends on screen orientation. loadImage stores the
 * URL that ImageClickListener opens. showAd creates a separate instance with its own random index,
 * and does nothing if one is already showing or the list is empty.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.config.AppPromotionConfig;
import com.solsalin.christmasgreetingcards.R;
import app.share.ShareHelper;
import app.util.ClickRecorder;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class ImageAdDialog extends Dialog {

    private ImageView imageView;
    private ImageButton closeButton;
    private ArrayList apps;
    private String url;
    private int selectedIndex;
    private int imageWidth; // 获取到的图片宽度
    private int imageHeight; // 获取到的图片高度
    private Context context;
    /**
     * The instance created and shown by showAd; checking it there makes a second call do nothing
     * while it is still showing.
     */
    private ImageAdDialog promoDialog;

    public ImageAdDialog(Context context, ArrayList apps) {
        super(context);
        this.context = context;
        this.apps = apps;
    }

    void closeDialog(boolean isNoHanding) {
        dismiss();
    }

    /**
     * Sets url, which ImageClickListener later opens, and starts displaying the entry's image into
     * imageView, so imageView must already have been found.
     */
    void loadImage(int selectedIndex) {
        url = ((AppPromotionConfig) this.apps.get(selectedIndex)).getUrl();

        ImageLoader.getInstance().displayImage(((AppPromotionConfig) this.apps.get(selectedIndex)).getAppsDialog(), imageView);
    }

    public void showAd(Context activity) {

        if (promoDialog != null && promoDialog.isShowing())
            return;

        // Stops on an empty list before nextInt, which throws on a bound of zero.
        if (apps.isEmpty())
            return;

        promoDialog = new ImageAdDialog(activity, apps);
        // The shown dialog reads its own selectedIndex in onCreate.
        promoDialog.selectedIndex = new Random().nextInt(apps.size());

        try {
            promoDialog.loadImage(promoDialog.selectedIndex);
        } catch (Exception e) {
        }

        promoDialog.show();
    }

    @Override
    public void onBackPressed() {
        closeDialog(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().getAttributes().windowAnimations = R.style.imageAdDialogAnimation;  //设置窗口弹出动画

        // Requested before super.onCreate and setContentView, since window features must be set
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialogImageAd);

        imageView = findViewById(R.id.adImage);

        imageView.setOnClickListener(new ImageClickListener());

        // 异步获取图片宽高和Bitmap内容
        ImageLoader.getInstance().displayImage(((AppPromotionConfig) this.apps.get(selectedIndex)).getAppsDialog(), imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // A failed load dismisses the dialog, so no empty ad frame stays on screen.
                dismiss();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Kept in fields because ImageSizeAdjuster reads them later on the UI thread.
                imageWidth = loadedImage.getWidth();
                imageHeight = loadedImage.getHeight();
               Log.e("TAG", "imageWidth: " + imageWidth + " imageHeight: " + imageHeight);

                // 在主线程中设置ImageView大小和缩放
                imageView.post(new ImageSizeAdjuster());
            }

            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });

        closeButton = findViewById(R.id.adCloseButton);
        closeButton.setOnClickListener(new CloseClickListener());

        // 设置对话框的宽度和高度
        ShareHelper shareHelper = new ShareHelper(context);
        int[] size = shareHelper.getScreenSize();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        int orientation = context.getResources().getConfiguration().orientation;

        // Landscape fixes the height and lets the width wrap; portrait does the reverse. On a 1080
        // px tall landscape screen the height is 1080 - 54 = 1026. On a 1080 px wide portrait
        // screen the width is 1080 - 21 = 1059, since 1080 / 50 truncates to 21.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度自适应
            params.height = size[1] - size[1] / 20;
        } else {
            params.width = size[0] - size[0] / 50;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
        }

        // Sets url on this instance before any tap can reach ImageClickListener.
        loadImage(selectedIndex);
        getWindow().setAttributes(params);

        // Outside touches no longer close the dialog; the close button and the overridden back key
        // still dismiss it.
        setCancelable(false);
    }

    class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            closeDialog(false);
        }
    }

    /**
     * Posted to imageView after the bitmap arrives, so the view already has a laid-out size. It
     * keeps one side of the view and derives the other from the bitmap's aspect ratio, rounding
     * down by integer division.
     */
    class ImageSizeAdjuster implements Runnable {
        @Override
        public void run() {
            int oView = context.getResources().getConfiguration().orientation;
            if (oView == Configuration.ORIENTATION_LANDSCAPE) {
                // 如果是横向布局，按照ImageView高度缩放图片
                int targetHeight = imageView.getHeight();
                // For example, an 800x600 bitmap in a view 900 px high gives 800 * 900 / 600 =
                // 1200 px wide.
                int scaledWidth = (imageWidth * targetHeight) / imageHeight;
                // The cast requires the image view's parent to be a FrameLayout.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = scaledWidth;
                layoutParams.height = targetHeight;
                imageView.setLayoutParams(layoutParams);
            } else {
                // 如果是纵向布局，按照ImageView宽度缩放图片
                int targetWidth = imageView.getWidth();
                // For example, an 800x600 bitmap in a view 1059 px wide gives 600 * 1059 / 800 =
                // 794 px high after truncation.
                int scaledHeight = (imageHeight * targetWidth) / imageWidth;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = targetWidth;
                layoutParams.height = scaledHeight;
                imageView.setLayoutParams(layoutParams);
            }
            // FIT_XY stretches the image to bounds that already match its proportions, so only
            // rounding alters its shape.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }


    class ImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // 记录点击图片
            ClickRecorder recorder = new ClickRecorder((Activity) context);
            recorder.recordClick(context.getPackageName(), ((AppPromotionConfig) apps.get(selectedIndex)).getPackageName());

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            closeDialog(false);
        }
    }
}

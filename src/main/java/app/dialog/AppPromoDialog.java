/*
 * Shows one randomly chosen promoted app in a styled dialog. Its colours, title, description and
 * button labels come from that app's AppPromotionConfig. onCreate finds the views, wires the
 * buttons and only then calls bindApp, because bindApp writes into those views. The action button
 * closes the dialog and, 600 ms later, opens the entry's URL and records the click; cancel and the
 * back key only close it. showPromo creates and shows a separate instance, and does nothing if one
 * is already showing or the list is empty.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import app.config.AppPromotionConfig;
import com.solsalin.christmasgreetingcards.R;
import app.util.ClickRecorder;

public class AppPromoDialog extends Dialog {
    /**
     * Raw list of AppPromotionConfig entries; selectedIndex points into it, and the action button
     * reads the same entry when recording the click.
     */
    private ArrayList apps;
    private LinearLayout container;
    private TextView titleView;
    private TextView descriptionView;
    private TextView actionButton;
    private TextView cancelButton;

    private Context context;
    private String url;
    private int selectedIndex;

    public AppPromoDialog(Context context, ArrayList items) {
        super(context, R.style.promoDialogTheme);
        this.context = context;
        this.apps = items;
    }

    /**
     * The back key and both buttons all close the dialog through this method.
     */
    void closeDialog(boolean isNoHanding) {
        dismiss();
    }

    public void bindApp(int selectedIndex) {
        AppPromotionConfig config = (AppPromotionConfig) apps.get(selectedIndex);

        // 仅当展示标志为true时设置ui
        if (config != null) {
            // Nothing is styled unless isShowHomeDialog is true; otherwise the views keep their
            // layout defaults.
            if (config.isShowHomeDialog()) {
                url = config.getUrl();

                // Each colour string must be accepted by Color.parseColor, which throws
                // IllegalArgumentException otherwise; only the button-label parsing below is
                // guarded.
                container.setBackgroundColor(Color.parseColor(config.getDialogBackgroundColor()));
                titleView.setBackgroundColor(Color.parseColor(config.getDialogHeaderColor()));
                titleView.setTextColor(Color.parseColor(config.getDialogHeaderTextColor()));
                titleView.setText(config.getAppsName());
                descriptionView.setTextColor(Color.parseColor("#123456"));
                descriptionView.setText(config.getAppsDescription());
                actionButton.setTextColor(Color.parseColor(config.getDialogButtonTextColor()));
                actionButton.setBackgroundColor(Color.parseColor(config.getDialogButtonColor()));

                // The button text holds comma-separated entries. The entry containing "0" becomes
                // the cancel label and the other becomes the action label, each cut at its first
                // underscore. For example, "No_0,Yes_1" gives cancel "No" and action "Yes". If
                // both entries contain "0", the second check wins; if neither does, both labels
                // stay null.
                String[] textArray = config.getDialogButtonText().split(",");

                String cancelText = null, okText = null;

                try {
                    if (textArray[0].contains("0")) {
                        cancelText = textArray[0].split("_")[0];
                        okText = textArray[1].split("_")[0];
                    }

                    if (textArray[1].contains("0")) {
                        cancelText = textArray[1].split("_")[0];
                        okText = textArray[0].split("_")[0];
                    }

                } catch (Exception e) {
                    // Fewer than two entries throws ArrayIndexOutOfBoundsException and lands here,
                    // giving the default labels.
                    cancelText = "Cancel";
                    okText = "Ok";
                }

                actionButton.setText(okText);
                cancelButton.setTextColor(Color.parseColor(config.getDialogButtonTextColor()));
                cancelButton.setBackgroundColor(Color.parseColor(config.getDialogButtonColor()));
                cancelButton.setText(cancelText);
            }
        }
    }

    public void showPromo(Activity activity) {
        // 如果处于显示状态就不再显示
        if (promoDialog != null && promoDialog.isShowing())
            return;

        // Returns on an empty list before nextInt, which throws on a bound of zero.
        if (apps.isEmpty())
            return;

        promoDialog = new AppPromoDialog(activity, apps);
        selectedIndex = new Random().nextInt(apps.size());

        try {
            promoDialog.bindApp(selectedIndex);
        } catch (Exception e) {
        }

        promoDialog.show();
    }

    private AppPromoDialog promoDialog;

    @Override
    public void onBackPressed() {
        closeDialog(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.style.promoDialogAnimation;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialogAppPromo);
        // Touches outside no longer close the dialog, but the back key still does because
        // onBackPressed is overridden to dismiss.
        setCancelable(false);

        container = findViewById(R.id.promoContainer);
        titleView = findViewById(R.id.promoTitle);
        descriptionView = findViewById(R.id.promoDescription);
        actionButton = findViewById(R.id.promoActionButton);
        cancelButton = findViewById(R.id.promoCancelButton);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(false);

                // The URL opens on the main looper 600 ms after dismissal. The context must be an
                // Activity for the cast passed to ClickRecorder.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        ClickRecorder recorder = new ClickRecorder((Activity) context);
                        recorder.recordClick(context.getPackageName(), ((AppPromotionConfig) apps.get(selectedIndex)).getPackageName());
                    }
                }, 600);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(false);
            }
        });

        // A fresh random index is drawn each time the dialog is created, and the action button
        // reuses it when recording the click.
        selectedIndex = new Random().nextInt(apps.size());
        bindApp(selectedIndex);
    }
}

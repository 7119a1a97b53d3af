/*
 * Application-wide controller for ads and downloaded content. At start it loads per-screen ad
 * rules and promotion entries, taking them from saved preferences or bundled JSON assets. From
 * these it builds a rotating in-house image banner and two promotion dialogs, and fetchAdConfig
 * later replaces that data from a remote service when version numbers rise. Activities call
 * showBannerForScreen and showAdsForScreen with a screen name, and each matching rule picks an
 * AdMob ad, an in-house image or dialog, a more-apps grid, or nothing. A shared timerCompleted
 * flag, set by timerRunnable on the main-thread handler after interstitialInterval seconds, gates
 * the full-screen ads and dialogs that showAdsForScreen opens. The banner AdView, InterstitialAd
 * and in-house ImageView live in fields and are reused across activities, so addBannerView
 * detaches a view from its old parent before adding it.
 */
package com.solsalin.christmasgreetingcards;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import support.ApiService;
import app.support.AppUtils;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.converter.gson.GsonConverterFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsalin.christmasgreetingcards.data.AdsData;
import com.solsalin.christmasgreetingcards.data.CardsData;
import com.solsalin.christmasgreetingcards.data.CategoryData;
import com.solsalin.christmasgreetingcards.data.StickerData;

import app.config.AppPromotionConfig;
import app.config.ScreenConfig;
import app.dialog.AppGridDialog;
import app.dialog.AppPromoDialog;
import app.dialog.ImageAdDialog;
import app.share.ShareHelper;
import app.util.ClickRecorder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnCanceledListener;

public class AdsApplication extends Application {

    /**
     * Set true when an interstitial finishes loading and false when a load fails or closeAds runs.
     * It stays true after an ad is dismissed, so showInterstitial also needs interstitialAd to be
     * non-null.
     */
    public boolean interstitialLoaded = false;
    /**
     * Set by the banner's AdListener on a successful load. showBannerForScreen checks it to choose
     * the AdMob banner over the in-house image, and addBannerView checks it to pick the row
     * height.
     */
    public boolean bannerLoaded = false;
    private BannerListener bannerListener;
    private AppUtils prefs;
    private TemplateCallback templateCallback;
    private CardsCallback cardsCallback;
    /**
     * Starts as the application context and is replaced by whatever context addBannerView
     * receives. The in-house banner click handler casts it to Activity.
     */
    private Context context;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    /**
     * These three remember the last screen passed to showBannerForScreen or showAdsForScreen.
     * showBanner can then place the AdMob banner there later, and the dialogs can hide and restore
     * the container.
     */
    private Activity currentActivity = null;
    private ViewGroup bannerContainer = null;
    private String screenName = null;

    /**
     * Images are cached in memory and on disk and decoded as RGB_565, which takes two bytes per
     * pixel instead of four. EXIF orientation is honoured.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Per-screen rules holding a screen name, a banner type and an interstitial type. The list is
     * null until onCreate parses it, and loadAdsData replaces it with downloaded data.
     */
    private ArrayList<ScreenConfig> adsList = null;
    /**
     * Promotion entries. Their isShowBanner, isShowDialog, isShowHomeDialog and isShowMore flags
     * decide which banner, dialog or grid list each entry joins.
     */
    private ArrayList<AppPromotionConfig> customAdsList = null;

    /**
     * These strings are compared with the rule types from adsList. A type matching none of them
     * shows nothing.
     */
    private String noAdsType = "no_ads";
    private String admobType = "admob";
    private String inHouseType = "in_house";
    private String inHouseFullType = "in_house_full";
    private String inHouseDialogType = "in_house_dialog";
    private String moreAppsType = "more_apps";
    private String inHouseHomeDialogType = "in_house_home_dialog";

    private ImageView bannerImage;
    private AlertDialog.Builder alert;
    /**
     * promoDialog and homeDialog are rebuilt only when at least one entry carries the matching
     * flag. Otherwise they keep their earlier value, which may be null, and the callers then skip
     * showing them.
     */
    private ImageAdDialog promoDialog;
    private AppPromoDialog homeDialog;
    /**
     * Index into the current in-house banner list, advanced by the rotation timer and read by the
     * click handler.
     */
    private int bannerIndex = 0;
    private CountDownTimer bannerRotationTimer;
    private Gson gson = new Gson();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts false, so no full-screen ad or promotion appears until interstitialInterval seconds
     * after onCreate posts timerRunnable.
     */
    private boolean timerCompleted = false;
    // Marks the interval between two full-screen ads as elapsed.
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerCompleted = true;
        }
    };

    /**
     * Seconds between full-screen ads, replaced by the remote refresh value. The default of 30
     * gives a delay of 30,000 ms when timerRunnable is posted.
     */
    private int interstitialInterval = 30;
    /**
     * Seconds each in-house banner image stays on screen. The default of 10 gives a 10,000 ms
     * countdown per image.
     */
    private int bannerInterval = 10;

    /**
     * Static fields, filled by initReview and read by showAppRater.
     */
    private static ReviewInfo reviewInfo;
    private static ReviewManager reviewManager;

    /**
     * Opens the URL with an ACTION_VIEW intent on the UI thread of the given context, which must
     * be an Activity for the cast to work. Any exception from startActivity, such as no app
     * handling the URL, is caught and printed.
     */
    private void openUrl(final String url, final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent openURL = new Intent(Intent.ACTION_VIEW);
                    openURL.setData(Uri.parse(url));
                    context.startActivity(openURL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * These stay null until fetchAdConfig fills them. While the two ID fields are null, loadBanner
     * and loadInterstitial use the IDs from the string resources.
     */
    private String instagramUserName = null;
    private String admobBannerId = null;
    private String admobInterstitialId = null;

    public AdsApplication() {
    }

    /**
     * The ReviewInfo fetched here is kept in a static field. showAppRater does nothing until this
     * task succeeds.
     */
    public void initReview(Context context) {
        reviewManager = ReviewManagerFactory.create(context);
        // The request runs asynchronously. A failed request leaves reviewInfo unchanged.
        Task request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    reviewInfo = (ReviewInfo) task.getResult();
                }
            }
        });
    }

    @Override
    public void onCreate() {
        // The order of steps matters here. The context and prefs must be set before the lists are
        // parsed, because parsing reads preferences and assets, and the image loader must be set
        // up before showBanner calls ImageLoader.
        super.onCreate();
        initReview(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        context = getApplicationContext();
        prefs = new AppUtils(context);
        initImageLoader(getApplicationContext());
        // First posting of the interval timer. Until it fires, showAdsForScreen shows nothing
        // full-screen.
        handler.postDelayed(timerRunnable, interstitialInterval * 1000L);

        try {
            if (adsList == null) {
                adsList = new ArrayList<>();
                Type listType = new TypeToken<ArrayList<ScreenConfig>>() {
                }.getType();
                // JSON saved by loadAdsData wins over the bundled asset, so a downloaded
                // configuration survives restarts.
                String pref = prefs.getStringPref("AdsData13");
                if (!pref.equals("")){
                    adsList = gson.fromJson(pref, listType);
                }else{
                    adsList = gson.fromJson(readAssetFile("AdsData.json"), listType);
                }

            }
        } catch (Exception e){
            // If the saved JSON cannot be parsed, the bundled asset is used instead.
            e.printStackTrace();
            Type listType = new TypeToken<ArrayList<ScreenConfig>>() {
            }.getType();
            adsList = gson.fromJson(readAssetFile("AdsData.json"), listType);
        }

        try {
            if (customAdsList == null) {
                customAdsList = new ArrayList<>();
                Type listType = new TypeToken<ArrayList<AppPromotionConfig>>() {
                }.getType();
                // Same choice as for the screen rules, using the JSON that loadCustomAdsData
                // saves.
                String pref = prefs.getStringPref("CustomAdsData13");
                if (!pref.equals("")){
                    customAdsList = gson.fromJson(pref, listType);
                }else{
                    customAdsList = gson.fromJson(readAssetFile("CustomAdsData.json"), listType);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            Type listType = new TypeToken<ArrayList<AppPromotionConfig>>() {
            }.getType();
            customAdsList = gson.fromJson(readAssetFile("CustomAdsData.json"), listType);
        }


        try {
            // The banner and both dialogs read customAdsList, and the screen rules are needed to
            // place them. If the asset cannot be read, Gson gets null and returns null, and this
            // setup is skipped.
            if (adsList != null && customAdsList != null){
                showBanner();
                prepareHomeDialog();
                prepareDialog();
            }
            // screenName is still null at this point, so no rule's screen name equals it and
            // nothing is added.
            showBannerForScreen(currentActivity, bannerContainer, screenName);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    public void initMobileAds() {
        // Starts the Mobile Ads SDK. Ad loads requested after this use the request configuration
        // set below.
        MobileAds.initialize(this);
        final List<String> testDeviceIds = new ArrayList<String>();
        // Requests from the listed test device get test ads instead of live ones.
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);
        interstitialAd = null;
        bannerAd = null;
        // Both ads are requested again from scratch, and the interval timer is posted anew.
        loadInterstitial();
        handler.postDelayed(timerRunnable, interstitialInterval * 1000L);
        // bannerAd was just cleared, so this check always passes and a forced banner load follows.
        if (bannerAd == null) {
            loadBanner(this, true);
        }
    }

    public void closeAds(){

        // The AdView is destroyed and dropped, so a later loadBanner builds a new one.
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
            bannerLoaded = false;
        }

        if (interstitialAd != null){
            interstitialAd = null;
            interstitialLoaded = false;
            // With the pending timer removed, timerCompleted is set true, so the next call to
            // showAdsForScreen is not held back by the interval.
            handler.removeCallbacks(timerRunnable);
            timerCompleted = true;
        }

    }

    public void fetchAdConfig() {

        // The base URL comes from the config.url system property, with a built-in default.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("config.url", "https://cdn.example/CGC/ALD/13/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final ApiService api = (ApiService) retrofit.create(ApiService.class);

        // Retrofit runs the request in the background and delivers these callbacks on the Android
        // main thread. A failure only prints the stack trace, leaving all current data in place.
        api.getAppConfig().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                AdsData body = (AdsData) response.body();
                if (body != null) {

                    // An empty or missing value keeps the earlier user name. Whatever value
                    // results, including null, is saved to preferences.
                    if (body.getFollowUsOnInstagram() != null && !body.getFollowUsOnInstagram().isEmpty()){
                        instagramUserName = body.getFollowUsOnInstagram();
                    }

                    prefs.putStringPref("UserNameInstagram", instagramUserName);

                    // Both intervals take effect the next time a timer is posted or showBanner
                    // builds a new rotation timer.
                    interstitialInterval = body.getRefreshInterstitial();
                    prefs.putIntPref("showInterstitalTimer", interstitialInterval);
                    bannerInterval = body.getRefreshBanner();
                    admobBannerId = body.getADMOB_ID_BANNER();
                    // A remote banner ID forces a reload: the current AdView is destroyed and a
                    // new one is requested with the new ID.
                    if (admobBannerId != null){
                        loadBanner(AdsApplication.this, true);
                    }

                    admobInterstitialId = body.getADMOB_ID_INTERSTITIAL();
                    if (admobInterstitialId != null){
                        loadInterstitial();
                    }

                    // Rebuilds the in-house banner, so the new bannerInterval applies to the
                    // rotation.
                    showBanner();

                    // getAds() is read at index 0 for the screen rules and index 1 for the
                    // promotion entries, and getImages() at 0, 1 and 2 for templates, cards and
                    // stickers. Each version is compared with the stored one. For example, remote
                    // 5 against stored 4 saves 5 and starts the download, while a later fetch that
                    // still reports 5 skips it.
                    if (body.getAds().get(0).getVersion() > prefs.getIntPref("AdsVersion13")){
                        prefs.putIntPref("AdsVersion13", body.getAds().get(0).getVersion());
                        loadAdsData(api);
                    }

                    if (body.getAds().get(1).getVersion() > prefs.getIntPref("CustomAdsVersion13")){
                        prefs.putIntPref("CustomAdsVersion13", body.getAds().get(1).getVersion());
                        loadCustomAdsData(api);
                    }

                    if (body.getImages().get(0).getVersion() > prefs.getIntPref("TemplateVersion13")){
                        prefs.putIntPref("TemplateVersion13", body.getImages().get(0).getVersion());
                        loadTemplateData(api);
                    }

                    if (body.getImages().get(1).getVersion() > prefs.getIntPref("CardsVersion13")){
                        prefs.putIntPref("CardsVersion13", body.getImages().get(1).getVersion());
                        loadCardsData(api);
                    }

                    if (body.getImages().get(2).getVersion() > prefs.getIntPref("StickerVersion13")){
                        prefs.putIntPref("StickerVersion13", body.getImages().get(2).getVersion());
                        loadStickerData(api);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Downloads the screen rules, saves them as JSON for the next launch, swaps them in and
     * rebuilds the banner and dialogs.
     */
    private void loadAdsData(ApiService api) {
        api.getAdsData().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                List<ScreenConfig> body = (List<ScreenConfig>) response.body();
                if (body != null) {
                    Type type = new TypeToken<List<ScreenConfig>>() {}.getType();
                    // The list is serialised back to JSON so that onCreate can restore it on the
                    // next launch without a network call.
                    String json = gson.toJson(body, type);
                    prefs.putStringPref("AdsData13", json);
                    adsList = (ArrayList<ScreenConfig>) body;

                    // The banner and dialogs are rebuilt only once both lists exist. If the
                    // promotion entries are still null, the data is used from the next launch.
                    if (adsList != null && customAdsList != null){
                        showBanner();
                        prepareHomeDialog();
                        prepareDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Same flow as loadAdsData, but for the promotion entries that feed the banner, dialogs and
     * more-apps grid.
     */
    private void loadCustomAdsData(ApiService api) {
        api.getCustomAdsData().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                List<AppPromotionConfig> body = (List<AppPromotionConfig>) response.body();
                if (body != null) {
                    Type type = new TypeToken<List<AppPromotionConfig>>() {}.getType();
                    String json = gson.toJson(body, type);
                    prefs.putStringPref("CustomAdsData13", json);
                    customAdsList = (ArrayList<AppPromotionConfig>) body;

                    if (adsList != null && customAdsList != null){
                        showBanner();
                        prepareHomeDialog();
                        prepareDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Template data is only saved to preferences. Whoever set a TemplateCallback is told
     * afterwards so it can read the new data.
     */
    private void loadTemplateData(ApiService api) {
        api.getTemplateData().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                CategoryData body = (CategoryData) response.body();
                if (body != null) {
                    Type type = new TypeToken<CategoryData>() {}.getType();
                    String json = gson.toJson(body, type);
                    prefs.putStringPref("TemplateData13", json);
                    if (templateCallback != null){
                        templateCallback.onTemplatesLoaded();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Card data is saved to preferences without notifying any listener. A null body saves nothing.
     */
    private void loadCardsData(ApiService api) {
        api.getCardsData().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                CardsData body = (CardsData) response.body();
                if (body == null) {
                    return;
                }
                Type type = new TypeToken<CardsData>() {}.getType();
                String json = gson.toJson(body, type);
                prefs.putStringPref("CardsData13", json);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Sticker data is saved to preferences, after which the CardsCallback, not a separate sticker
     * callback, is notified.
     */
    private void loadStickerData(ApiService api) {
        api.getStickerData().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                StickerData body = (StickerData) response.body();
                if (body != null) {
                    Type type = new TypeToken<StickerData>() {}.getType();
                    String json = gson.toJson(body, type);
                    prefs.putStringPref("StickerData13", json);

                    if (cardsCallback != null){
                        cardsCallback.onCardsLoaded();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Collects the entries flagged for the home dialog. The dialog is created with the field
     * context, which onCreate sets to the application context unless addBannerView has replaced it
     * since.
     */
    private void prepareHomeDialog(){

        ArrayList<AppPromotionConfig> homeAppsList = new ArrayList<>();

        for (int i = 0; i < customAdsList.size(); i++) {
            if (customAdsList.get(i).isShowHomeDialog()){
                homeAppsList.add(customAdsList.get(i));
            }
        }

        if (!homeAppsList.isEmpty()){

            homeDialog = new AppPromoDialog(context, homeAppsList);

        }
    }

    /**
     * Same filtering as prepareHomeDialog, using the isShowDialog flag, for the image ad dialog
     * that showAdsForScreen opens for the in-house dialog type.
     */
    private void prepareDialog(){

        ArrayList<AppPromotionConfig> dialogList = new ArrayList<>();

        for (int i = 0; i < customAdsList.size(); i++) {
            if (customAdsList.get(i).isShowDialog()){
                dialogList.add(customAdsList.get(i));
            }
        }

        if (!dialogList.isEmpty()){

            promoDialog = new ImageAdDialog(context, dialogList);

        }
    }

    private void showBanner(){

        // A new ImageView is made on every call. A container that still holds the previous one
        // keeps it until showBannerForScreen adds the new view.
        bannerImage = new ImageView(this);

        final ArrayList<AppPromotionConfig> bannerList = new ArrayList<>();

        // When promotion data is missing, bannerImage is left as an empty view without a click
        // handler.
        if (customAdsList == null){
            return;
        }

        for (int i = 0; i < customAdsList.size(); i++) {
            if (customAdsList.get(i).isShowBanner()){
                bannerList.add(customAdsList.get(i));
            }
        }

        if (!bannerList.isEmpty()){

            // The first flagged entry is shown immediately, and later images come from the
            // rotation timer.
            ImageLoader.getInstance().displayImage(bannerList.get(0).getAppsBanner(), bannerImage, displayOptions);

            String url = bannerList.get(0).getUrl();

            // Rotates the in-house banner image every bannerInterval seconds; the timer of an
            // earlier call stops.
            if (bannerRotationTimer != null) bannerRotationTimer.cancel();
            bannerRotationTimer = new CountDownTimer( bannerInterval * 1000, 1000) {
                // Only onFinish matters; the one-second ticks do nothing.
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // With three banners the index goes 0, 1, 2 and then wraps back to 0 once it
                    // reaches the last entry.
                    if (bannerIndex >= bannerList.size()-1){
                        bannerIndex = 0;
                    }else {
                        bannerIndex++;
                    }
                    ImageLoader.getInstance().displayImage(bannerList.get(bannerIndex).getAppsBanner(), bannerImage, displayOptions);
                    // Restarting from onFinish makes the countdown loop forever with the same
                    // duration, until showBanner cancels it.
                    bannerRotationTimer.start();
                }
            }.start();

            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the current bannerIndex, the entry the timer last showed.
                    String url = bannerList.get(bannerIndex).getUrl();
                    openUrl(url, context);
                    new ClickRecorder((Activity) context).recordClick(context.getPackageName()+"", bannerList.get(bannerIndex).getPackageName() + "");

                }
            });
        }else{
            // When no entry is flagged for the banner, the AdMob banner is placed in the last
            // known container, but only if one was registered and an AdView exists.
            if (currentActivity != null && bannerContainer != null && bannerAd != null) {
                addBannerView(currentActivity, bannerContainer, bannerAd);
            }
        }

    }

    /**
     * Must run before any ImageLoader.displayImage call. Tasks run in FIFO order at thread
     * priority 3, and disk cache files get MD5-hashed names.
     */
    public void initImageLoader(Context context) {

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(configuration);

    }

    /**
     * On API 23 and later, an active network counts as available when it uses Wi-Fi, cellular,
     * Ethernet or Bluetooth transport. On older versions, the active NetworkInfo must report it is
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return false; // No active network
            }
            android.net.NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            return capabilities != null &&
                    (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        } else {

            android.net.NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    public interface CardsDataListener{
    }

    /**
     * Called by loadTemplateData after new template JSON is saved.
     */
    public interface TemplateCallback{
        void onTemplatesLoaded();
    }

    /**
     * Called by loadStickerData after new sticker JSON is saved.
     */
    public interface CardsCallback{
        void onCardsLoaded();
    }

    /**
     * Called only with true, when a banner finishes loading. A failed load sends no callback.
     */
    public interface BannerListener{
        void onBannerLoaded(boolean loaded);
    }

    public interface InterstitialListener{
    }

    /**
     * Only one listener is kept at a time; each setter replaces the previous one.
     */
    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setCardsCallback(CardsCallback cardsCallback) {
        this.cardsCallback = cardsCallback;
    }
    public void setTemplateCallback(TemplateCallback templateCallback) {
        this.templateCallback = templateCallback;
    }

    public void onAdEvent(String eventName, String eventValue) {
    }

    /**
     * Builds a new AdView only when none exists and none has loaded. The AdView takes the passed
     * context, and its unit ID comes from the remote config or, failing that, from the string
     * resources.
     */
    public void loadBanner(final Context context, boolean forceReload) {
        try {
            // Passing true destroys and discards any existing banner so that a new request is
            // always made.
            if (forceReload){
                if (bannerAd != null) bannerAd.destroy();
                bannerAd = null;
                bannerLoaded = false;
            }

            // This guard prevents a second request while a banner is loading or loaded, when
            // forceReload is false.
            if (bannerAd == null && !bannerLoaded){
                bannerAd = new AdView(context);
                bannerAd.setAdSize(AdSize.BANNER);
                if (admobBannerId != null){
                    bannerAd.setAdUnitId(admobBannerId);
                }else{
                    bannerAd.setAdUnitId(getString(R.string.banner_ad_id));
                }
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAd.loadAd(adRequest);
                // The listener reports only success. A failed load leaves bannerLoaded false, so
                // showBannerForScreen falls back to the in-house image.
                bannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        bannerLoaded = true;

                        if (bannerListener != null) {
                            bannerListener.onBannerLoaded(true);
                        }
                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests a new interstitial and stores it in the field when the load succeeds. The fallback
     * ID from resources is kept in admobInterstitialId, so later loads reuse it.
     */
    public void loadInterstitial() {
        try {

            AdRequest adRequest = new AdRequest.Builder().build();

            if (admobInterstitialId == null){
                admobInterstitialId = getString(R.string.interstitial_ad_id);
            }

            InterstitialAd.load(AdsApplication.this, admobInterstitialId, adRequest, new InterstitialAdLoadCallback() {

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d("TAG", loadAdError.toString());
                    // After a failed load no retry is scheduled here. The next attempt comes from
                    // another call to loadInterstitial.
                    interstitialAd = null;
                    interstitialLoaded = false;
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    AdsApplication.this.interstitialAd = interstitialAd;
                    // Whether the ad is dismissed or fails to show, the held ad is dropped, a new
                    // one is requested and the interval timer is reposted. The next interstitial
                    // therefore waits interstitialInterval seconds, for example 30,000 ms with the
                    // default.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AdsApplication.this.interstitialAd = null;
                            loadInterstitial();
                            handler.postDelayed(timerRunnable, interstitialInterval * 1000L);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            AdsApplication.this.interstitialAd = null;
                            loadInterstitial();
                            handler.postDelayed(timerRunnable, interstitialInterval * 1000L);
                        }
                    });
                    interstitialLoaded = true;
                    Log.i("TAG", "onAdLoaded");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the activity's UI thread and needs a loaded ad and an elapsed interval. Clearing
     * timerCompleted blocks further full-screen ads until dismissal reposts the timer.
     */
    public void showInterstitial(final Activity activity, final int delaySeconds) {

        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("TAG", "interstitialAd: " + interstitialAd + " isInterstitialAdLoaded: " + interstitialLoaded +"isTimerCompleted:"+timerCompleted);
                    if (interstitialAd != null && interstitialLoaded && timerCompleted) {

                        // With a delay of zero the ad shows at once. Otherwise a progress dialog
                        // covers the wait; for example, a delay of 2 keeps the dialog up for 2,000
                        // ms before the ad shows.
                        if (delaySeconds == 0){
                            interstitialAd.show(activity);
                            timerCompleted = false;
                        }else{
                            final ProgressDialog dialog = new ProgressDialog(activity);
                            dialog.setMessage(getString(R.string.loading_message));
                            dialog.show();

                            // This local Handler only schedules the delayed show and does not
                            // touch timerRunnable.
                            Handler handler = new Handler(Looper.getMainLooper());

                            handler.postDelayed(new Runnable() {
                                public void run() {

                                    dialog.dismiss();
                                    // interstitialAd is read again when this runs, not when it was
                                    // posted; an ad shown or closed meanwhile has cleared it, and
                                    // then nothing is shown.
                                    if (interstitialAd != null) {
                                        interstitialAd.show(activity);
                                        timerCompleted = false;
                                    }

                                }
                            }, delaySeconds * 1000L);

                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole asset in a single read sized by available() and decodes it as UTF-8. It
     * returns null on an IOException.
     */
    public String readAssetFile(String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String json = new String(buffer, "UTF-8");
            return json;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void showBannerForScreen(Activity activity, ViewGroup viewGroup, String screenName){
        // The screen is remembered even when the lists are not ready, so onCreate, loadAdsData,
        // loadCustomAdsData and showBanner can use it later.
        this.currentActivity = activity;
        this.bannerContainer = viewGroup;
        this.screenName = screenName;

        if (adsList == null || customAdsList == null){
            return;
        }

        // Every rule matching the screen is applied in turn. Because addBannerView clears the
        // container first, the last matching rule wins.
        for (int i = 0; i < adsList.size(); i++) {
            if (adsList.get(i).getScreenName().equals(screenName)){
                if (!adsList.get(i).getBannerType().equals(noAdsType)) {
                    if (adsList.get(i).getBannerType().equals(admobType)) {

                        // Connectivity is checked through ShareHelper here, not through this
                        // class's own isNetworkAvailable.
                        if (new ShareHelper(activity).isNetworkAvailable(this)){
                            if (bannerAd != null && bannerLoaded){
                                addBannerView(activity, viewGroup, bannerAd);
                            } else {
                                // The in-house image stands in for an AdMob banner that is not
                                // loaded or while offline. It needs only a non-empty promotion
                                // list, even if no entry is flagged for the banner.
                                if (!customAdsList.isEmpty()){
                                    addBannerView(activity, viewGroup, bannerImage);
                                }
                            }
                        } else {
                            if (!customAdsList.isEmpty()){
                                addBannerView(activity, viewGroup, bannerImage);
                            }
                        }

                    } else if (adsList.get(i).getBannerType().equals(inHouseType)) {
                        // The in-house type always uses the rotating image, whether or not the
                        // device is online.
                        addBannerView(activity, viewGroup, bannerImage);
                    }
                }
            }
        }
    }

    /**
     * The container must be a LinearLayout, since the code casts it. The gravity is set even when
     * there is nothing to add.
     */
    public void addBannerView(final Context context,
                              final ViewGroup viewGroup, View adContent) {
        // The stored context is the one the banner click handler later casts to Activity.
        this.context = context;
        LinearLayout layout = (LinearLayout)viewGroup;
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        if (adContent == null){
            return;
        }

        // A view can have only one parent, and the shared banner views move between activities.
        // The old parent is emptied entirely before the view is added here.
        if (adContent.getParent() != null) {
            ((ViewGroup) adContent.getParent()).removeAllViews();
        }

        layout.removeAllViews();

        adContent.setBackgroundResource(R.drawable.text_border);

        // A loaded AdMob banner sets the row height even when the image is shown, using that ad
        // size in pixels. Otherwise the standard 320x50 dp BANNER height is used.
        if (bannerAd != null && bannerLoaded){
            layout.addView(adContent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    bannerAd.getAdSize().getHeightInPixels(context)));
        }else{

            layout.addView(adContent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    AdSize.BANNER.getHeightInPixels(context)));
        }

        layout.invalidate();

    }

    /**
     * Opens the more-apps grid with its cancel choice enabled. If no entry is flagged for it, the
     * exit dialog opens instead.
     */
    public void showMoreApps(Activity activity) {
        showMoreAppsDialog(activity, true);
    }

    private void showMoreAppsDialog(final Activity activity, boolean showCancel){

        final ArrayList<AppPromotionConfig> moreAppsList = new ArrayList<>();

        // Entries flagged isShowMore fill the grid. A null or empty promotion list leads straight
        // to the exit dialog.
        if (customAdsList != null && !customAdsList.isEmpty()){
            for (int i = 0; i < customAdsList.size(); i++) {
                if (customAdsList.get(i).isShowMore()){
                    moreAppsList.add(customAdsList.get(i));
                }
            }
        }

        if (!moreAppsList.isEmpty()){

            final AppGridDialog gridDialog = new AppGridDialog(activity, moreAppsList);

            gridDialog.setListener(new AppGridDialog.AppGridListener() {

                @Override
                public void onConfirm() {
                    // Confirming only brings the banner back into view.
                    if (bannerContainer != null) {
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling acts as leaving the app: the ads are released, the grid closes
                    // and the activity finishes.
                    closeAds();
                    gridDialog.dismiss();
                    activity.finish();
                }
            });

            gridDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (bannerContainer != null) {
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                }
            });

            if (bannerContainer != null) {
                // The banner is hidden while the grid is open, and the dismiss listener shows it
                // again.
                bannerContainer.setVisibility(View.GONE);
            }

            gridDialog.show();

            // Called after show. showCancel is false when the grid opens as a timed ad from
            // showAdsForScreen, and true from showMoreApps.
            gridDialog.updateButtonWeights(showCancel);

        } else {

            // showExitDialog must run first because it creates the builder that alert.create() reads.
            showExitDialog(activity);

            Dialog dialog = alert.create();

            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }

            dialog.show();

        }

    }

    /**
     * Looks up the screen's interstitial type and opens the matching full-screen ad or promotion.
     * Every branch except a loaded AdMob ad checks timerCompleted itself, and showInterstitial
     * applies that check too.
     */
    public void showAdsForScreen(final Activity activity, final String screenName) {
        this.currentActivity = activity;
        this.screenName = screenName;

        if (adsList != null && customAdsList != null){
            for (int i = 0; i < adsList.size(); i++) {
                if (adsList.get(i).getScreenName().equals(screenName)) {
                    if (!adsList.get(i).getInterstitialType().equals(noAdsType)) {
                        if (adsList.get(i).getInterstitialType().equals(admobType)) {

                            if (new ShareHelper(activity).isNetworkAvailable(this)){
                                // A loaded interstitial is handed to showInterstitial with the
                                // rule's loading delay in seconds.
                                if (interstitialLoaded) {
                                    showInterstitial(activity, adsList.get(i).getLoading());
                                }else {
                                    // Before an interstitial loads, the home promotion dialog
                                    // takes the interval slot if it exists.
                                    if (timerCompleted){
                                        if(homeDialog != null){
                                            homeDialog.showPromo(activity);
                                            timerCompleted = false;
                                            // Restarts the interval: with 30 seconds the runnable
                                            // is posted for 30,000 ms.
                                            handler.postDelayed(timerRunnable, interstitialInterval * 1000);
                                        }
                                    }
                                }
                            } else {
                                // Offline, the home promotion dialog is the only candidate for the
                                // AdMob type.
                                if (timerCompleted){
                                    if(homeDialog != null){
                                        homeDialog.showPromo(activity);
                                        timerCompleted = false;
                                        handler.postDelayed(timerRunnable, interstitialInterval * 1000);
                                    }
                                }
                            }

                        } else if (adsList.get(i).getInterstitialType().equals(inHouseFullType)) {
                            // Full-screen in-house ads show nothing here.
                        } else if (adsList.get(i).getInterstitialType().equals(inHouseDialogType)) {
                            // The image ad dialog shows only if some entry is flagged for it.
                            // Otherwise the interval stays open for the next call.
                            if (timerCompleted){
                                if (promoDialog != null){
                                    promoDialog.showAd(activity);
                                    timerCompleted = false;
                                    handler.postDelayed(timerRunnable, interstitialInterval * 1000);
                                }
                            }
                        } else if (adsList.get(i).getInterstitialType().equals(inHouseHomeDialogType)){
                            if (timerCompleted){
                                if(homeDialog != null){
                                    homeDialog.showPromo(activity);
                                    timerCompleted = false;
                                    handler.postDelayed(timerRunnable, interstitialInterval * 1000);
                                }
                            }
                        } else if (adsList.get(i).getInterstitialType().equals(moreAppsType)) {
                            // The grid opens without its cancel choice and resets the interval
                            // like the other branches.
                            if (timerCompleted) {
                                showMoreAppsDialog(activity, false);
                                timerCompleted = false;
                                handler.postDelayed(timerRunnable, interstitialInterval * 1000);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only builds the dialog, storing the builder in alert; the caller creates and shows it. Yes
     * closes the ads and finishes the activity, and No restores the banner.
     */
    public void showExitDialog(final Activity activity) {

        alert = new AlertDialog.Builder(activity);
        alert.setMessage(getResources().getString(R.string.exitmsg));
        alert.setPositiveButton(getResources().getString(R.string.exityes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        closeAds();
                        dialog.cancel();
                        activity.finish();
                    }
                });
        alert.setNegativeButton(getResources().getString(R.string.exitno),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        if (bannerContainer != null) {
                            bannerContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Any dismissal, including one that is neither Yes nor No, shows the banner container
        // again.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The context must be an Activity for the review flow. The editor gets dontshowagain on
     * success, and launch_count is reset to 0 on failure or cancellation.
     */
    public void showAppRater(final Context context, SharedPreferences.Editor editor) {

        // Without a fetched ReviewInfo, no flow is started and the preferences stay unchanged.
        if (reviewInfo != null){
            Task flow = reviewManager.launchReviewFlow((Activity) context, reviewInfo);
            flow.addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if(task.isSuccessful()){
                        editor.putBoolean("dontshowagain", true);
                        editor.apply();
                    } else {
                        editor.putLong("launch_count", 0);
                        editor.apply();
                    }
                }
            });
            flow.addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    editor.putLong("launch_count", 0);
                    editor.apply();
                }
            });

        }

    }

}

/*
 * An Android screen for composing a greeting card. A base picture (a colour fill, a bundled card
 * image, a gallery photo, an unzipped template or a saved card) goes into canvasImage. Sticker
 * views (ClipArtView) and text views (TextArtView) are stacked in canvasLayout, and photo-frame
 * views (ZoomImageView) sit in imageLayer. onCreate prepares data, views and dialogs, then after a
 * one-second delay loadInitialCard picks the source; adjustCanvasSize fits the canvas to the
 * picture once the container is measured. User-made sticker and text additions, changes and
 * removals, plus frame changes, are pushed onto editSteps at stepIndex for undoStep and redoStep
 * to walk, and saveCard snapshots the canvas and stores the overlay entities in a CardListStore.
 */
package com.solsalin.christmasgreetingcards;

import dialog.TextInputDialog;
import listener.UnzipListener;
import app.support.AppUtils;
import app.support.DragHelper;
import support.FileUtils;
import app.support.GridSpacingItemDecoration;
import support.ItemDividerDecoration;
import app.support.RatePrompt;
import support.ZipDownloadTask;
import app.share.ShareHelper;
import clipart.ClipArtView;
import com.google.gson.Gson;
import com.solsalin.christmasgreetingcards.adapter.LayerAdapter;
import com.solsalin.christmasgreetingcards.adapter.StickerAdapter;
import com.solsalin.christmasgreetingcards.adapter.StickerPagerAdapter;
import com.solsalin.christmasgreetingcards.adapter.ThemeAdapter;
import com.solsalin.christmasgreetingcards.adapter.ItemTouchCallback;
import com.solsalin.christmasgreetingcards.customimageview.ZoomImageView;
import com.solsalin.christmasgreetingcards.customview.CTextView;
import com.solsalin.christmasgreetingcards.customview.TextArtView;
import com.solsalin.christmasgreetingcards.customview.TextControlPanel;
import com.solsalin.christmasgreetingcards.data.CardListStore;
import com.solsalin.christmasgreetingcards.data.CardsData;
import com.solsalin.christmasgreetingcards.data.EditStep;
import com.solsalin.christmasgreetingcards.data.EditTool;
import com.solsalin.christmasgreetingcards.data.GreetingCardData;
import com.solsalin.christmasgreetingcards.data.ImageBean;
import com.solsalin.christmasgreetingcards.data.LayoutScaler;
import com.solsalin.christmasgreetingcards.data.PhotoItem;
import com.solsalin.christmasgreetingcards.data.StickerData;
import com.solsalin.christmasgreetingcards.data.TemplateBundle;
import com.solsalin.christmasgreetingcards.data.ThemeItem;
import com.yalantis.ucrop.UCrop;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import permission.PermissionHelper;
import base.BaseActivity;

public class ActivityEdit extends BaseActivity implements AdapterView.OnItemClickListener, DragHelper {
    private AdsApplication adsApp;
    /**
     * Shared by every ImageLoader call in this screen: no memory or disk cache, so each load
     * decodes the source again; EXIF orientation is honoured, the image_card drawable shows while
     * loading, and bitmaps decode as ARGB_8888.
     */
    private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .resetViewBeforeLoading(false)
            .considerExifParams(true)
            .showImageOnLoading(R.drawable.image_card)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
    /**
     * Absolute font file paths, inserted at index 0. loadCardFromDir fills it from a template's
     * fonts folder, and loadInitialCard adds cached fonts named by a saved card's text entities.
     */
    private final ArrayList fontPaths = new ArrayList();
    private final Gson gson = new Gson();
    /**
     * Starts as an empty list in onCreate and is handed to LayerAdapter. onLayersReordered
     * replaces it with the adapter's reordered list, and updateZOrder reads it when the card is
     * saved.
     */
    private ArrayList layerOrder;
    private AppUtils appUtils;
    private ShareHelper shareHelper;

    /**
     * Used by pickImage on API 32 and below; its result callback, registered in onCreate, starts
     * UCrop on the chosen image.
     */
    ActivityResultLauncher<Intent> galleryLauncher;
    /**
     * Used on API 33 and above in place of the gallery intent; its callback also hands the chosen
     * image to UCrop.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> photoPickLauncher;
    protected ActivityEdit activity;
    /**
     * Maps card coordinates to canvas pixels. It is replaced each time a base bitmap is known, and
     * overlay views get the instance current when they are created.
     */
    private LayoutScaler layoutScaler;

    int ratioIndex = 0;
    /**
     * Index into cardsData.getCards() of the chosen category, resolved from the categoryPosition
     * extra in loadFromIntent.
     */
    int categoryIndex = 0;
    /**
     * Index within the chosen category of the chosen card, resolved from the position extra.
     */
    int cardIndex = 0;
    /**
     * aspectWidth and aspectHeight hold the pixel size of the frame being refilled. They are
     * passed to UCrop as the aspect ratio, so a 300x200 frame yields a 3:2 crop.
     */
    int aspectWidth = 1;
    int aspectHeight = 1;
    /**
     * pendingCropRequest is set to one of the two codes each time a picker opens, which tells the
     * picker and crop callbacks whether the result becomes a new sticker (free crop) or fills a
     * frame (ratio crop). At -1, neither branch runs.
     */
    private int ratioCropRequest = 555, pendingCropRequest = -1, freeCropRequest = 444;

    /**
     * The unscaled card picture. Its size drives LayoutScaler, frame scaling and adjustCanvasSize,
     * and saveCard writes it out when the card has no file path.
     */
    private Bitmap baseBitmap;
    private EditText editTextInput;
    private int stepIndex;
    private String cardId;
    private TextInputDialog textDialog;
    /**
     * viewIdCounter issues sticker and text view ids from 1 upward. zoomIdCounter issues frame ids
     * from 201 upward. maxZPosition is the highest elevation handed to a sticker or text view so
     * far.
     */
    private int viewIdCounter = 0, zoomIdCounter = 200, maxZPosition;
    /**
     * selectedViewId is the view the text dialogs write into. cropViewId is the frame that
     * receives a ratio crop.
     */
    private int selectedViewId, cropViewId;
    private RecyclerView toolRecycler, layerRecycler, stickerThumbRecycler;

    private ImageView canvasImage;
    private RelativeLayout imageLayer, stickerPanel, canvasFrame, canvasLayout, canvasContainer;
    private View verticalGuide, horizontalGuide;
    private LinearLayout stickerContainer;

    /**
     * Filled inside adjustCanvasSize's posted runnable; canvasWidth and canvasHeight become the
     * canvasFrame size.
     */
    private float canvasWidth, canvasHeight, viewRatio, imageRatio;
    private ProgressBar loadingProgress;
    private CTextView loadingText;
    private CTextView emptyLayerText;
    private Toast toast;
    private View toastView;
    /**
     * Both stay null until loadCardsData parses the cached preference or the bundled asset JSON.
     */
    private CardsData cardsData = null;
    private StickerData stickerData = null;
    private LayerAdapter layerAdapter;
    private ItemTouchHelper itemTouchHelper;
    private TextControlPanel textControlPanel;
    private String currentCardPath;
    /**
     * Thumbnail paths, one per sticker category, rebuilt by setupStickerPanel.
     */
    private ArrayList stickerThumbs;
    /**
     * Null until onCreateOptionsMenu runs; handleBackAction and createHideAnimation toggle their
     * visibility.
     */
    private MenuItem shareItem, stickerItem, undoItem, redoItem;
    /**
     * Both builders are created once in onCreate. Each show() or create() call builds a fresh
     * dialog from them.
     */
    private AlertDialog.Builder editTextDialogBuilder, exitDialogBuilder;
    private String screenName = "edit";
    /**
     * Undo history of EditStep objects. Entries before stepIndex have been applied, and entries
     * from stepIndex on can be redone.
     */
    private ArrayList editSteps = new ArrayList();

    /**
     * Returns a new list holding the first count entries. Callers pass stepIndex to drop the redo
     * tail before recording a step: with 5 steps and stepIndex 3 after two undos, a new edit keeps
     * 3 entries, appends one, and stepIndex becomes 4.
     */
    private ArrayList copyFirstItems(ArrayList items, int count) {
        ArrayList newList = new ArrayList();
        for (int i = 0; i < count; i++) {
            newList.add(items.get(i));
        }
        return newList;
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList layerItems = null;
    /**
     * The bottom panel on screen. initViews sets it to the tool strip and switchView updates it;
     * back handling compares it with toolRecycler.
     */
    private View currentView = null;

    /**
     * Shows the progress views and downloads the template archive to <cache>/<fileName>.zip,
     * preferring the external cache. ZipDownloadTask reports progress through loadingText. On
     * success the archive is unzipped and opened; on failure the screen closes.
     */
    private void downloadTemplateZip(String url, String fileName) {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);

        StringBuilder zipPath = new StringBuilder();
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir != null) {
            zipPath.append(externalCacheDir.getPath());
        } else {
            Log.w("ActivityEdit", "getExternalCacheDir() returned null, using internal cache instead.");
            zipPath.append(getCacheDir().getPath());
        }
        // For a fileName of "abc" the target becomes <cache dir>/abc.zip.
        zipPath.append(File.separator).append(fileName).append(".zip");

        new ZipDownloadTask(activity, url, zipPath.toString(), loadingText, new UnzipListener() {
            @Override
            public void onFinished(boolean success) {
                if (success) {
                    String zipName = fileName + ".zip";
                    // The zip name is passed together with the bare folder name, which is where
                    // the archive is expected to expand.
                    downloadAndOpenZip(zipName, fileName);
                } else {
                    finish();
                }
            }
        }).execute();
    }

    /**
     * Opens an unzipped template folder holding card.png, card.json, stickers/ and fonts/. It
     * registers the fonts, loads card.png into the canvas, then places the stickers, text and
     * photo frames that card.json lists.
     */
    private void loadCardFromDir(StringBuilder cardPathBuilder) {
        String cardImagePath = cardPathBuilder + File.separator + "card.png";
        String cardJsonPath = cardPathBuilder + File.separator + "card.json";
        String stickersDir = cardPathBuilder + File.separator + "stickers" + File.separator;

        StringBuilder fontsDirBuilder = new StringBuilder();
        fontsDirBuilder.append(cardPathBuilder);
        fontsDirBuilder.append(File.separator);
        fontsDirBuilder.append("fonts");
        fontsDirBuilder.append(File.separator);

        File fontsDir = new File(fontsDirBuilder.toString());
        // Font files are optional; a template without a fonts folder skips this step.
        if (fontsDir.exists()) {
            File[] fontFiles = fontsDir.listFiles();
            for (File fontFile : fontFiles) {
                // Each file is pushed to the front, so the list ends in reverse of the order
                // listFiles returned.
                fontPaths.add(0, fontFile.getAbsolutePath());
            }
        }

        // Provisional scaler with canvas size on both sides (a 1:1 mapping), used until the card
        // bitmap's real size is known.
        layoutScaler = LayoutScaler.getInstance(activity, new int[]{canvasLayout.getWidth(), canvasLayout.getHeight()}, new int[]{canvasLayout.getWidth(), canvasLayout.getHeight()});

        // Load the card bitmap first
        ImageLoader.getInstance().displayImage(shareHelper.toFileUrl(cardImagePath), canvasImage, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Kept hidden until the bitmap arrives, so the placeholder is not shown at the
                // wrong size.
                canvasImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingProgress.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                canvasImage.setVisibility(View.VISIBLE);
                toolRecycler.setVisibility(View.VISIBLE);

                baseBitmap = loadedImage;
                currentCardPath = imageUri;

                // Rebuilt to map bitmap pixels onto the current canvas size; overlay views created
                // below get this instance.
                layoutScaler = LayoutScaler.getInstance(activity, new int[]{canvasLayout.getWidth(), canvasLayout.getHeight()}, new int[]{baseBitmap.getWidth(), baseBitmap.getHeight()});
                canvasImage.setImageBitmap(baseBitmap);

                if (baseBitmap != null) {
                    adjustCanvasSize(baseBitmap.getWidth(), baseBitmap.getHeight());

                    // After the image is loaded, parse and add the overlays
                    TemplateBundle bundle = gson.fromJson(shareHelper.readFileText(cardJsonPath), TemplateBundle.class);

                    // The 500 ms delay gives adjustCanvasSize's posted resize time to run and the
                    // canvas time to be laid out before overlays read canvasLayout's size.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int j = 0; j < bundle.getClipArtEntity().size(); j++) {
                                GreetingCardData.ClipArtEntity clipEntity = GreetingCardData.getTemplateClipArt(bundle.getClipArtEntity().get(j), shareHelper.toFileUrl(stickersDir), canvasLayout, baseBitmap);
                                // fromTemplate is true, so the file's z positions are kept and no
                                // undo step is recorded.
                                addClipArt(clipEntity, false, true);
                            }

                            for (int j = 0; j < bundle.getTextArtEntity().size(); j++) {
                                GreetingCardData.TextArtEntity textEntity = GreetingCardData.getTemplateTextArt(bundle.getTextArtEntity().get(j), fontsDirBuilder.toString(), canvasLayout, baseBitmap);
                                addTextArt(textEntity, false, true);
                            }

                            for (int j = 0; j < bundle.getIMAGEBean().size(); j++) {
                                // Frame rectangles in the file are in bitmap pixels; addImageBean
                                // rescales them to canvas pixels.
                                addImageBean(bundle.getIMAGEBean().get(j), baseBitmap.getWidth(), baseBitmap.getHeight());
                            }

                            // Hides the selection handles of every overlay just added.
                            clearSelection();
                        }
                    }, 500);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Unzips fileName inside the cache folder (external if available, otherwise internal), then
     * opens <cache>/<folderName> as a template.
     */
    private void downloadAndOpenZip(String fileName, String folderName) {
        StringBuilder sb = new StringBuilder();
        File f = getExternalCacheDir();
        if (f != null) {
            sb.append(f.getPath());
        } else {
            Log.w("ActivityEdit", "getExternalCacheDir() returned null, using internal cache instead.");
            sb.append(getCacheDir().getPath());
        }
        String Path = sb.toString();

        AppUtils.unzip(Path, fileName, new UnzipListener() {
            @Override
            public void onFinished(boolean unzipped) {
                // This callback loads the folder whatever the unzipped flag reports.
                StringBuilder cardPathBuilder = new StringBuilder();
                cardPathBuilder.append(sb).append(File.separator).append(folderName);
                loadCardFromDir(cardPathBuilder);
            }
        });
    }

    /**
     * Builds the four-entry tool strip (text, wording, sticker, photo). Each choice logs an ad
     * event and then opens its own flow.
     */
    private void setupAddOptions() {
        ArrayList items = new ArrayList();
        items.add(new ThemeItem(getString(R.string.add_text), R.drawable.icon_edit_text, R.color.sub_item1_bg, EditTool.TEXT));
        items.add(new ThemeItem(getString(R.string.add_wording), R.drawable.icon_edit_wording, R.color.sub_item2_bg, EditTool.WORDING));
        items.add(new ThemeItem(getString(R.string.add_sticker), R.drawable.icon_edit_sticker, R.color.sub_item3_bg, EditTool.STICKER));
        items.add(new ThemeItem(getString(R.string.add_photo), R.drawable.icon_edit_photo, R.color.sub_item4_bg, EditTool.PHOTO));

        ThemeAdapter adapter = new ThemeAdapter(activity, items, false);
        adapter.setListener(new ThemeAdapter.ThemeSelectionListener() {
            @Override
            public void onThemeSelected(EditTool selected) {
                switch (selected) {
                    case TEXT:
                        adsApp.onAdEvent("edit_add_text", "Clicked");
                        // Adds a text overlay holding the app name; see addDefaultText.
                        addDefaultText();
                        break;

                    case WORDING:
                        adsApp.onAdEvent("edit_quotes", "Clicked");
                        // The wording dialog is shown first, so its window exists and its
                        // attributes can be resized.
                        textDialog.show();

                        if (textDialog.getWindow() != null) {
                            WindowManager.LayoutParams attrs = new WindowManager.LayoutParams();
                            attrs.copyFrom(textDialog.getWindow().getAttributes());

                            int screenWidth = shareHelper.getScreenSize()[0];
                            int screenHeight = shareHelper.getScreenSize()[1];
                            // Each side is 7/8 of the screen: a 1080 px wide screen gives a 945 px
                            // wide dialog.
                            attrs.width = screenWidth - (screenWidth / 8);
                            attrs.height = screenHeight - (screenHeight / 8);
                            attrs.gravity = Gravity.CENTER;

                            textDialog.getWindow().setAttributes(attrs);
                        }
                        break;

                    case STICKER:
                        adsApp.onAdEvent("edit_sticker", "Clicked");
                        // Close any opened sticker panel
                        if (stickerPanel.getVisibility() == View.VISIBLE) {
                            stickerPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_out_bottom));
                            stickerPanel.setVisibility(View.GONE);
                        }

                        toolRecycler.setVisibility(View.GONE);
                        stickerContainer.setVisibility(View.VISIBLE);
                        // When the slide-in ends, the animation's listener hides the undo, redo,
                        // sticker and share menu items and sets the title.
                        stickerContainer.startAnimation(createHideAnimation(getString(R.string.add_sticker)));
                        break;

                    case PHOTO:
                        adsApp.onAdEvent("edit_photo", "Clicked");

                        // S_V2 is API 32. Up to that level the gallery intent is used after a
                        // storage permission request; newer devices use the system photo picker.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                            pickImage();
                        } else {
                            photoPickLauncher.launch(new PickVisualMediaRequest.Builder()
                                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                    .build());
                        }

                        // Set right after launching; the picker result arrives later on the main
                        // thread, so the value is in place when the crop starts and when its
                        // result is handled.
                        pendingCropRequest = freeCropRequest;
                        break;
                }
            }
        });

        toolRecycler.setAdapter(adapter);
    }

    /**
     * Chooses the base picture from the IMAGE extra: COLOR fills the canvas with a colour at a
     * chosen ratio, ASSETS loads a bundled card, GALLERY decodes a picked file, and TEMPLATES
     * opens a template archive. It runs only when no saved card id was passed.
     */
    private void loadFromIntent() {
        switch (getIntent().getStringExtra("IMAGE")) {
            case "COLOR":
                // ARGB colour from the intent; without the extra it is 0.
                int color = getIntent().getIntExtra("COLORCODE", 0);
                int position = getIntent().getIntExtra("RATIO", 0);
                // The index is the position of the ratio icon in ColorPickerFragment: 1:1, 16:9,
                // 9:16, 4:3, 3:4, 3:2, 2:3, 2:1. Positions above 7 are outside the table and throw.
                int[][] ratios = new int[][]{{1, 1}, {16, 9}, {9, 16}, {4, 3}, {3, 4}, {3, 2}, {2, 3}, {2, 1}};
                int[] ratio = ratios[position];
                // The ratio pair stands in for image size. For 16:9 in a 1000x1000 container,
                // viewRatio 1.0 is not above 1.78, so the canvas becomes 1000 wide and 562 high.
                adjustCanvasSize(ratio[0], ratio[1]);

                loadingProgress.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                canvasImage.setBackgroundColor(color);
                toolRecycler.setVisibility(View.VISIBLE);

                // After 300 ms the resized, coloured canvas is captured as baseBitmap, and its
                // size feeds the scaler.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        baseBitmap = shareHelper.captureView(canvasImage);
                        layoutScaler = LayoutScaler.getInstance(activity, new int[]{canvasLayout.getWidth(), canvasLayout.getHeight()}, new int[]{baseBitmap.getWidth(), baseBitmap.getHeight()});
                    }
                }, 300);
                break;

            case "ASSETS":
                int categoryNo = getIntent().getIntExtra("categoryPosition", 0);
                int cardNo = getIntent().getIntExtra("position", 0);

                // Finds the category whose cat_no equals the extra and, inside it, the card whose
                // card_no matches. If several match, the last one wins; if none match, the indexes
                // keep their earlier values (0 on first use).
                for (int i = 0; i < cardsData.getCards().size(); i++) {
                    if (cardsData.getCards().get(i).getCat_no() == categoryNo) {
                        categoryIndex = i;
                        for (int j = 0; j < cardsData.getCards().get(i).getCards_details().size(); j++) {
                            if (cardsData.getCards().get(i).getCards_details().get(j).getCard_no() == cardNo) {
                                this.cardIndex = j;
                            }
                        }
                    }
                }

                final String card_path = cardsData.getCards().get(categoryIndex).getCards_details().get(cardIndex).getCard_path();

                // A path containing ".zip" is treated as a template archive, named by the id
                // FileUtils extracts from the path; anything else is loaded as a plain image.
                if (card_path.contains(".zip")){
                    loadTemplate(card_path,FileUtils.getTemplateId(card_path));
                }else {
                    // Setting currentCardPath means saveCard refers to this image instead of
                    // writing a copy of it. The listener later replaces it with the loaded URI.
                    currentCardPath = card_path;
                    layoutScaler = LayoutScaler.getInstance(activity, new int[]{canvasLayout.getWidth(), canvasLayout.getHeight()}, new int[]{canvasLayout.getWidth(), canvasLayout.getHeight()});

                    ImageLoader.getInstance().displayImage(card_path, canvasImage, displayOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            canvasImage.setVisibility(View.INVISIBLE);
                            // loadTemplate may already have shown the spinner; the check avoids
                            // setting it again.
                            if (loadingProgress.getVisibility() != View.VISIBLE) {
                                loadingProgress.setVisibility(View.VISIBLE);
                            }
                            loadingText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            loadingProgress.setVisibility(View.GONE);
                            loadingText.setVisibility(View.GONE);

                            canvasImage.setVisibility(View.VISIBLE);
                            toolRecycler.setVisibility(View.VISIBLE);

                            baseBitmap = loadedImage;
                            currentCardPath = imageUri;

                            // Rebuilt with the loaded bitmap's size, the same way loadCardFromDir
                            // does.
                            layoutScaler = LayoutScaler.getInstance(activity, new int[]{canvasLayout.getWidth(), canvasLayout.getHeight()}, new int[]{baseBitmap.getWidth(), baseBitmap.getHeight()});

                            // Frames are placed after 500 ms, by which time adjustCanvasSize,
                            // called just below, has resized the canvas.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addFrameImages(categoryIndex, cardIndex, baseBitmap.getWidth(), baseBitmap.getHeight());
                                }
                            }, 500);

                            canvasImage.setImageBitmap(baseBitmap);

                            if (baseBitmap != null) {
                                adjustCanvasSize(baseBitmap.getWidth(), baseBitmap.getHeight());
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }


                break;

            case "GALLERY":
                // GALLERY decodes synchronously on the main thread. The canvas image and its size
                // are applied in loadInitialCard's tail, which runs after this method and finds
                // baseBitmap already set.
                layoutScaler = LayoutScaler.getInstance(activity, new int[]{canvasLayout.getWidth(), canvasLayout.getHeight()}, new int[]{canvasLayout.getWidth(), canvasLayout.getHeight()});
                baseBitmap = ImageLoader.getInstance().loadImageSync(shareHelper.toFileUrl(getIntent().getStringExtra("IMAGEPATH")), displayOptions);
                if (baseBitmap != null) {
                    // Replaces the provisional scaler only when decoding succeeded.
                    layoutScaler = LayoutScaler.getInstance(activity, new int[]{canvasLayout.getWidth(), canvasLayout.getHeight()}, new int[]{baseBitmap.getWidth(), baseBitmap.getHeight()});
                }

                loadingProgress.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                toolRecycler.setVisibility(View.VISIBLE);
                break;

            case "TEMPLATES":
                // The archive URL and template id come from the CARDURL and TEMPLATEID extras.
                loadTemplate(getIntent().getStringExtra("CARDURL"), getIntent().getStringExtra("TEMPLATEID"));
                break;
        }
    }

    /**
     * Rebuilds the sticker picker from stickerData. Picking a sticker in the pager adds it to the
     * canvas; tapping a thumbnail jumps the pager; and turning a page scrolls and highlights the
     * matching thumbnail. It runs from initViews and again when the application reports card data
     * loaded.
     */
    private void setupStickerPanel() {
        // Cleared first, because this method runs again after the card data reloads.
        stickerThumbs.clear();

        for (int i = 0; i < stickerData.getSticker().size(); i++) {
            stickerThumbs.add(stickerData.getSticker().get(i).getThumb());
        }

        StickerPagerAdapter pagerAdapter = new StickerPagerAdapter(activity, stickerData);

        pagerAdapter.setOnStickerSelectListener(new StickerPagerAdapter.OnStickerSelectListener() {
            @Override
            public void onStickerSelect(String stickerPath) {
                // Earlier overlays lose their handles before the new sticker is added.
                clearSelection();
                addClipArt(GreetingCardData.getDefaultClipArt(stickerPath), false, false);
                // Closes the sticker UI the same way the back key does: first the small panel if
                // it is open, otherwise the full picker.
                handleBackAction();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.stickViewPager);
        // Keeps one page on each side of the current page in memory.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        StickerAdapter thumbAdapter = new StickerAdapter(activity, stickerData);
        thumbAdapter.setStickerClickListener(new StickerAdapter.StickerClickListener() {
            @Override
            public void onStickerClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });

        stickerThumbRecycler.setAdapter(thumbAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int value) {
            }

            @Override
            public void onPageSelected(int position) {
                stickerThumbRecycler.getLayoutManager().scrollToPosition(position);
                thumbAdapter.selectSticker(position);
            }
        });
    }

    /**
     * Each back press closes one layer, in this order: the small sticker panel; the full sticker
     * picker (which also restores the menu items, tool strip and title); any other bottom panel
     * (the screen returns to the tool strip); and finally the exit confirmation.
     */
    private void handleBackAction() {
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_out_bottom));
            stickerPanel.setVisibility(View.GONE);
            return;
        }

        if (stickerContainer.getVisibility() == View.VISIBLE) {
            undoItem.setVisible(true);
            redoItem.setVisible(true);
            stickerItem.setVisible(true);
            shareItem.setVisible(true);

            if (stickerContainer.getVisibility() == View.VISIBLE) {
                stickerContainer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_out_top));
                stickerContainer.setVisibility(View.GONE);
            }

            toolRecycler.setVisibility(View.VISIBLE);
            setTitle(getString(R.string.edit_card));
            return;
        }

        if (currentView != toolRecycler) {
            switchView(currentView, toolRecycler);
            setTitle(getString(R.string.edit_card));
            return;
        }

        // showExitConfirm builds exitDialogBuilder in onCreate; create() makes a new dialog on
        // each call.
        exitDialogBuilder.create().show();
    }

    /**
     * Adds a photo frame to imageLayer with the next id from 201 upward. The id is also stored on
     * the bean so undo and redo can find the view through findViewById. The frame becomes the
     * selected view. Tapping it opens a picker in ratio mode, so the crop matches the frame's
     * current pixel size.
     */
    private void addZoomImage(ImageBean imageBean) {
        final ZoomImageView zoomView = new ZoomImageView(this);
        zoomView.setImageBeanEntity(imageBean);
        zoomView.setId(++zoomIdCounter);
        imageBean.setId(zoomIdCounter);
        selectedViewId = zoomIdCounter;
        imageLayer.addView(zoomView);

        zoomView.setOnZoomLayoutListner(new ZoomImageView.ZoomLayoutListener() {
            @Override
            public void onSelectedById(int viewId) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    pickImage();
                } else {
                    photoPickLauncher.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                }

                // Both callbacks record which frame receives the crop and read its current size as
                // the aspect ratio. The id is taken from the callback argument in one and from the
                // view in the other.
                cropViewId = viewId;
                pendingCropRequest = ratioCropRequest;
                aspectWidth = findViewById(cropViewId).getWidth();
                aspectHeight = findViewById(cropViewId).getHeight();
            }

            @Override
            public void onSelected(View view) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    pickImage();
                } else {
                    photoPickLauncher.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                }

                cropViewId = view.getId();
                pendingCropRequest = ratioCropRequest;
                aspectWidth = findViewById(cropViewId).getWidth();
                aspectHeight = findViewById(cropViewId).getHeight();
            }
        });

        // Only frame changes are recorded; frame additions are not, so undo never removes a frame.
        zoomView.setOnZoomImageEntityChangeListener(new ZoomImageView.ZoomEntityChangeListener() {
            @Override
            public void onEntityChanged(ImageBean oldEntity, ImageBean newEntity) {
                // Drops the redo tail, advances the index, and appends the before/after pair for
                // undo to restore.
                editSteps = copyFirstItems(editSteps, stepIndex);
                stepIndex++;
                editSteps.add(new EditStep(EditStep.StepType.CHANGE, EditStep.ObjectType.ZoomImage, oldEntity, newEntity));
            }
        });
    }

    /**
     * Returns a slide-in-from-bottom animation. When it ends, it hides the undo, redo, sticker and
     * share menu items and sets the given title, so the menu changes only after the panel has
     * arrived.
     */
    private Animation createHideAnimation(final String title) {
        Animation hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_bottom);

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                undoItem.setVisible(false);
                redoItem.setVisible(false);
                stickerItem.setVisible(false);
                shareItem.setVisible(false);
                setTitle(title);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        return hideAnimation;
    }

    /**
     * Creates and attaches a sticker view. With restore set, the entity's stored id is reused, so
     * steps in editSteps that name that id still find the view. A template entity with a nonzero z
     * keeps it and raises maxZPosition if needed; any other entity is placed on top. For example,
     * template z values 3, 7 and 5 leave maxZPosition at 7, and the next user sticker gets 8.
     */
    private void addClipArt(GreetingCardData.ClipArtEntity clipArtEntity, boolean restore, boolean fromTemplate) {
        int newId;
        if (restore) {
            newId=clipArtEntity.getId();
        }else {
            newId = ++viewIdCounter;
        }
        if (clipArtEntity.getZ_position() != 0 && fromTemplate) {
            if (clipArtEntity.getZ_position() > maxZPosition) {
                maxZPosition = clipArtEntity.getZ_position();
            }
        } else {
            ++maxZPosition;
            clipArtEntity.setZ_position(maxZPosition);
        }

        ClipArtView clipArtView = new ClipArtView(activity, layoutScaler);
        if (!fromTemplate) {
            // User and restored entities go through setClipArtEntity, while template entities use
            // setClipArtEntityTemplate.
            clipArtView.setClipArtEntity(clipArtEntity);
        } else {
            clipArtView.setClipArtEntityTemplate(clipArtEntity);
        }

        clipArtView.setId(newId);
        clipArtView.getClipArtEntity().setId(newId);
        // The view's elevation equals the entity's z, which updateZOrder later reads back.
        clipArtView.setZ(clipArtEntity.getZ_position());
        // Registered in the layer list first, then attached to the canvas.
        layerAdapter.addLayer(clipArtView);
        canvasLayout.addView(clipArtView);

        clipArtView.setOnClipArtListner(new ClipArtView.OnClipArtListener() {
            @Override
            public void onDeleteClick(View clipArtView) {
                ((ViewGroup) clipArtView.getParent()).removeView(clipArtView);
                layerAdapter.removeLayer(clipArtView.getId());
            }
        });

        clipArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a sticker while the text panel is open returns the bottom area to the
                // tool strip before clearing selection.
                if (textControlPanel.getVisibility() == View.VISIBLE) {
                    setTitle(getString(R.string.edit_card));
                    if (currentView != toolRecycler) {
                        switchView(currentView, toolRecycler);
                    }
                }

                clearSelection();
            }
        });

        clipArtView.setOnClipArtEntityChangeListener(new ClipArtView.OnClipArtEntityChangeListener() {
            @Override
            public void onEntityChanged(GreetingCardData.ClipArtEntity oldEntity, GreetingCardData.ClipArtEntity newEntity) {
                editSteps = copyFirstItems(editSteps, stepIndex);
                stepIndex++;
                editSteps.add(new EditStep(EditStep.StepType.CHANGE, EditStep.ObjectType.ClipArt, oldEntity, newEntity));
            }
        });

        clipArtView.setOnClipArtRemoveListener(new ClipArtView.OnClipArtRemoveListener() {
            @Override
            public void onRemoved(GreetingCardData.ClipArtEntity oldEntity, GreetingCardData.ClipArtEntity newEntity) {
                editSteps = copyFirstItems(editSteps, stepIndex);
                stepIndex++;
                editSteps.add(new EditStep(EditStep.StepType.REMOVE, EditStep.ObjectType.ClipArt, oldEntity, newEntity));
            }
        });

        // Shows the vertical and/or horizontal guide lines while the sticker sits at the canvas
        // centre, and hides both once it moves off-centre.
        clipArtView.setOnClipArtViewXYListener(new ClipArtView.OnClipArtViewXYListener() {
            @Override
            public void onVerticalCenter() {
                verticalGuide.setVisibility(View.VISIBLE);
                horizontalGuide.setVisibility(View.GONE);
            }

            @Override
            public void onHorizontalCenter() {
                verticalGuide.setVisibility(View.GONE);
                horizontalGuide.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCenterBoth() {
                verticalGuide.setVisibility(View.VISIBLE);
                horizontalGuide.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMoved() {
                verticalGuide.setVisibility(View.GONE);
                horizontalGuide.setVisibility(View.GONE);
            }
        });

        // Only user-made additions are recorded. Template loads and undo/redo replays pass
        // fromTemplate or restore, so replaying never records a duplicate step.
        if (!fromTemplate && !restore) {
            editSteps = copyFirstItems(editSteps, stepIndex);
            stepIndex++;

            GreetingCardData.ClipArtEntity copy = null;
            try {
                // A clone is recorded so that later edits to the live entity do not change the
                // snapshot; if cloning fails, the step is stored with a null entity.
                copy = (GreetingCardData.ClipArtEntity) clipArtView.getClipArtEntity().clone();
            } catch (CloneNotSupportedException ignored) {
            }

            editSteps.add(new EditStep(EditStep.StepType.ADD, EditStep.ObjectType.ClipArt, null, copy));
        }

        // The redraw is posted so it runs after the newly attached view has been laid out.
        canvasLayout.post(new Runnable() {
            @Override
            public void run() {
                canvasLayout.invalidate();
            }
        });
    }

    /**
     * Creates and attaches a text view, following the same id, z and undo rules as addClipArt.
     * redo plays the role that restore has there.
     */
    private void addTextArt(GreetingCardData.TextArtEntity textArtEntity, boolean redo, boolean fromTemplate) {
        int newId;
        if (redo) {
            newId=textArtEntity.getId();
        }else {
            newId = ++viewIdCounter;
        }

        if (textArtEntity.getZ_position() != 0 && fromTemplate) {
            if (textArtEntity.getZ_position() > maxZPosition) {
                maxZPosition = textArtEntity.getZ_position();
            }
        } else {
            ++maxZPosition;
            textArtEntity.setZ_position(maxZPosition);
        }

        final TextArtView textArtView = new TextArtView(activity, layoutScaler);
        textArtView.setTextArtEntity(textArtEntity);
        textArtView.setId(newId);
        textArtView.getTextArtEntity().setId(newId);

        // An entity with an empty font name is given the font file "005.ttf".
        if (textArtView.getTextArtEntity().getFont().equals("")) {
            textArtView.applyFont("005.ttf", false);
        }

        textArtView.setZ(textArtEntity.getZ_position());
        // The latest issued id becomes the target for the text dialogs.
        selectedViewId = viewIdCounter;
        layerAdapter.addLayer(textArtView);
        canvasLayout.addView(textArtView);

        // Tapping the text selects it, binds the text control panel to this view, clears handles
        // on all overlays, and brings up the text control panel if it is not already showing.
        textArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTitle(getString(R.string.add_text));
                selectedViewId = textArtView.getId();

                ((TextArtView) findViewById(view.getId())).getTextArtEntity();
                textControlPanel.setTextArtEntity((TextArtView) findViewById(selectedViewId));
                clearSelection();

                if (currentView != textControlPanel) {
                    switchView(currentView, textControlPanel);
                }
            }
        });

        textArtView.setOnTextArtListener(new TextArtView.TextArtListener() {
            @Override
            public void onTextEdit(View textArtView, String text) {
                // Opens the edit dialog pre-filled with the view's current text.
                editTextContent(text);
            }

            // This callback detaches the text view, returns the bottom area to the tool strip, and
            // removes the view's layer-list row.
            @Override
            public void onViewSelected(View textArtView) {
                ((ViewGroup) textArtView.getParent()).removeView(textArtView);
                setTitle(getString(R.string.edit_card));
                if (currentView != toolRecycler) {
                    switchView(currentView, toolRecycler);
                }

                layerAdapter.removeLayer(textArtView.getId());
            }

            @Override
            public void onTextTouched(View view, GreetingCardData.TextArtEntity entity) {
            }
        });

        textArtView.setOnTextArtRemoveListener(new TextArtView.RemoveListener() {
            @Override
            public void onRemove(GreetingCardData.TextArtEntity oldEntity, GreetingCardData.TextArtEntity newEntity) {
                editSteps = copyFirstItems(editSteps, stepIndex);
                stepIndex++;
                editSteps.add(new EditStep(EditStep.StepType.REMOVE, EditStep.ObjectType.TextArt, oldEntity, newEntity));
            }
        });

        textArtView.setOnTextArtEntityChangeListener(new TextArtView.EntityChangeListener() {
            @Override
            public void onEntityChanged(GreetingCardData.TextArtEntity oldEntity, GreetingCardData.TextArtEntity newEntity) {
                editSteps = copyFirstItems(editSteps, stepIndex);
                stepIndex++;
                editSteps.add(new EditStep(EditStep.StepType.CHANGE, EditStep.ObjectType.TextArt, oldEntity, newEntity));
            }
        });

        textArtView.setOnTextArtViewXYListener(new TextArtView.TextArtViewXYListener() {
            @Override
            public void onCenterVertical() {
                verticalGuide.setVisibility(View.VISIBLE);
                horizontalGuide.setVisibility(View.GONE);
            }

            @Override
            public void onCenterHorizontal() {
                verticalGuide.setVisibility(View.GONE);
                horizontalGuide.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCenterBoth() {
                verticalGuide.setVisibility(View.VISIBLE);
                horizontalGuide.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNotCentered() {
                verticalGuide.setVisibility(View.GONE);
                horizontalGuide.setVisibility(View.GONE);
            }
        });

        // User-made text is recorded as an ADD step with a cloned entity, so undo can later find
        // the view by id and remove it.
        if (!fromTemplate && !redo) {
            editSteps = copyFirstItems(editSteps, stepIndex);
            stepIndex++;

            GreetingCardData.TextArtEntity copyTextArtEntity = null;
            try {
                copyTextArtEntity = (GreetingCardData.TextArtEntity) textArtView.getTextArtEntity().clone();
            } catch (CloneNotSupportedException ignored) {
            }

            editSteps.add(new EditStep(EditStep.StepType.ADD, EditStep.ObjectType.TextArt, null, copyTextArtEntity));
        }
    }

    /**
     * Opens a template by id. Without a network connection the screen closes, even when the
     * template is already cached. Online, an existing <cache>/<templateId> folder is opened
     * directly; otherwise the archive is downloaded first.
     */
    private void loadTemplate(final String template, final String templateId) {
        if (adsApp.isNetworkAvailable()) {
            if (loadingProgress.getVisibility() != View.VISIBLE) {
                loadingProgress.setVisibility(View.VISIBLE);
            }

            loadingText.setVisibility(View.VISIBLE);

            StringBuilder sb = new StringBuilder();
            File externalCacheDir = getExternalCacheDir();
            if (externalCacheDir != null) {
                sb.append(externalCacheDir.getPath());
            } else {
                Log.w("ActivityEdit", "getExternalCacheDir() returned null, using internal cache instead.");
                sb.append(getCacheDir().getPath());
            }
            // The folder name is the bare template id, the same name downloadAndOpenZip later
            // expects the archive to expand into.
            sb.append(File.separator);
            sb.append(templateId);

            if (new File(sb.toString()).exists()) {
                loadCardFromDir(sb);
            } else {
                downloadTemplateZip(template, templateId);
            }

        } else {
            finish();
        }
    }

    /**
     * Adds a text overlay holding the app name with a shadow radius of 5, recorded as a user
     * addition.
     */
    private void addDefaultText() {
        clearSelection();
        GreetingCardData.TextArtEntity textArtEntity = GreetingCardData.getDefaultTextArt(getString(R.string.app_name));
        textArtEntity.setShadow_radius(5.0f);
        addTextArt(textArtEntity, false, false);
    }

    /**
     * Opens the edit-text dialog for a text view. A new EditText is placed in the shared builder
     * on each call, so the positive button reads the current one. Formatting tags are stripped
     * first: "<b>Hello</b>" becomes "Hello".
     */
    private void editTextContent(String taggedText) {
        editTextInput = new EditText(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editTextInput.setLayoutParams(params);
        editTextInput.setHint(getString(R.string.hint_enter_text));
        editTextDialogBuilder.setView(editTextInput);

        String text = taggedText.replace("<u>", "")
                .replace("</u>", "")
                .replace("<i>", "")
                .replace("</i>", "")
                .replace("<b>", "")
                .replace("</b>", "");

        // Text equal to the app name, in its given, lower or upper case, is treated as the
        // placeholder, and the field starts empty.
        if (text.equals(getString(R.string.app_name)) || text.equals(getString(R.string.app_name).toLowerCase()) || text.equals(getString(R.string.app_name).toUpperCase())) {
            editTextInput.setText("");
        } else {
            editTextInput.setText(text);
        }

        // Puts the cursor after the last character.
        editTextInput.setSelection(editTextInput.getText().length());
        editTextDialogBuilder.show();
    }

    /**
     * Swaps two bottom panels: the outgoing one slides up and fades while being set GONE at once,
     * and the incoming one slides in and fades up over 500 ms. Callers check that the two differ
     * before calling.
     */
    private void switchView(View fromView, View toView) {
        fromView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_out_top));
        fromView.animate().alpha(0.0f).setDuration(500);
        fromView.setVisibility(View.GONE);

        toView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_bottom));
        toView.setVisibility(View.VISIBLE);
        toView.animate().alpha(1.0f).setDuration(500);

        currentView = toView;
    }

    /**
     * Wires the screen once during onCreate: the application's cards callback, the ad screen name,
     * the rate prompt, toolbar, view lookups, tool strip, layer list with drag reordering, sticker
     * picker, canvas taps and the text control panel. toolRecycler must be found before
     * setupAddOptions sets its adapter.
     */
    private void initViews() {
        adsApp = (AdsApplication) getApplication();
        // When the application finishes loading card data, the data is reparsed and the sticker
        // picker rebuilt.
        adsApp.setCardsCallback(new AdsApplication.CardsCallback() {
            @Override
            public void onCardsLoaded() {
                loadCardsData();
                setupStickerPanel();
            }
        });

        // Screens opened from templates report "edit_templates" to the ad code; all others report
        // "edit".
        String image = getIntent().getStringExtra("IMAGE");
        if (image != null) {
            if (!image.equals("TEMPLATES")) {
                screenName = "edit";
            } else {
                screenName = "edit_templates";
            }
        }

        new RatePrompt().setListener(new RatePrompt.RatePromptListener() {
            @Override
            public void onShouldRate(SharedPreferences.Editor editor) {
                Log.e("TAG", "onShowRate");
                adsApp.showAppRater(activity, editor);
                editor.putBoolean("dontshowagain", true);
                editor.apply();
            }

            // A declined or skipped prompt shows the interstitial for this screen instead.
            @Override
            public void onDeclined() {
                Log.e("TAG", "showInterstitial");
                adsApp.showAdsForScreen(activity, screenName);
            }
        });

        RatePrompt.checkLaunch(activity);
        // Inflated once; saveToGallery reuses it as the custom toast on older Android versions.
        toastView = getLayoutInflater().inflate(R.layout.layout_toast, (ViewGroup) findViewById(R.id.toast_root));
        stickerThumbs = new ArrayList();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
        loadingText = (CTextView) findViewById(R.id.loadingText);

        verticalGuide = findViewById(R.id.vertical_guideline);
        horizontalGuide = findViewById(R.id.horizontal_guideline);
        canvasContainer = (RelativeLayout) findViewById(R.id.imageContainer);
        canvasLayout = (RelativeLayout) findViewById(R.id.canvasLayout);
        canvasFrame = (RelativeLayout) findViewById(R.id.canvasFrame);
        imageLayer = (RelativeLayout) findViewById(R.id.imageLayer);
        stickerPanel = (RelativeLayout) findViewById(R.id.stickerLayout);
        emptyLayerText = (CTextView) findViewById(R.id.emptyLayerText);

        canvasImage = (ImageView) findViewById(R.id.canvasImage);
        stickerContainer = (LinearLayout) findViewById(R.id.stick_container);

        toolRecycler = (RecyclerView) findViewById(R.id.toolRecycler);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        toolRecycler.setLayoutManager(horizontalLayoutManager);

        currentView = toolRecycler;
        setupAddOptions();

        layerRecycler = (RecyclerView) findViewById(R.id.layerRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        layerRecycler.setLayoutManager(linearLayoutManager);

        stickerThumbRecycler = (RecyclerView) findViewById(R.id.stick_recycler);
        // The sticker thumbnail strip is screen width / 4.5 tall: 240 px on a 1080 px wide screen.
        int itemHeight = (int) (shareHelper.getScreenSize()[0] / 4.5);
        stickerThumbRecycler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        LinearLayoutManager horizontalLM = new LinearLayoutManager(this);
        horizontalLM.setOrientation(RecyclerView.HORIZONTAL);
        stickerThumbRecycler.setLayoutManager(horizontalLM);

        new GridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.grid_spacing));

        // LayerAdapter starts from layerOrder and reports back through the two listeners below.
        layerAdapter = new LayerAdapter(activity, layerOrder, this);
        layerAdapter.setLayerListener(new LayerAdapter.LayerListener() {
            // Swaps between the layer list and the empty-state label as layers come and go.
            @Override
            public void onLayersNotEmpty() {
                emptyLayerText.setVisibility(View.GONE);
                layerRecycler.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLayersEmpty() {
                emptyLayerText.setVisibility(View.VISIBLE);
                layerRecycler.setVisibility(View.GONE);
            }
        });

        layerAdapter.setOrderListener(new LayerAdapter.LayerOrderListener() {
            @Override
            public void onLayersReordered(ArrayList layerItems) {
                layerOrder = layerItems;
            }
        });

        // Drag-to-reorder in the layer list; drags start from onStartDrag, which the adapter
        // reaches through the DragHelper interface.
        ItemTouchCallback callback = new ItemTouchCallback(layerAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(layerRecycler);

        layerRecycler.setAdapter(layerAdapter);
        layerRecycler.addItemDecoration(new ItemDividerDecoration(activity));

        setupStickerPanel();

        // Tapping the bare image layer hides the keyboard and panels and clears every overlay's
        // handles.
        imageLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(activity);
                hideAllPanels();
                selectedViewId = view.getId();
                clearSelection();
            }
        });

        textControlPanel = findViewById(R.id.textControlPanel);
        textControlPanel.setOnTextControlPanelListener(new TextControlPanel.OnTextControlPanelListener() {
            @Override
            public void onDuplicateRequested(TextArtView textArtView) {
                clearSelection();
                // The duplicate goes through the normal user path, so it gets a new id, the top z
                // position and an ADD undo step.
                addTextArt(textArtView.cloneEntity(textArtView.getTextArtEntity()), false, false);
            }

            @Override
            public void onEditRequested(String text) {
                editTextContent(text);
            }

            @Override
            public void onPanelClosed() {
                clearSelection();
                // Closing the panel clears selection and runs one back step. The following check
                // returns to the tool strip only if that back step left another panel showing.
                handleBackAction();
                if (currentView != toolRecycler) {
                    switchView(currentView, toolRecycler);
                }
            }
        });
    }

    /**
     * Builds the wording dialog. The no-title feature is requested here, before the dialog is
     * first shown, since Android rejects requestFeature once content exists. Submitted text
     * replaces the text of the selected text view, or else becomes a new text overlay.
     */
    private void setupTextDialog() {
        textDialog = new TextInputDialog(activity);
        if (textDialog.getWindow() != null) {
            textDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            textDialog.setCancelable(true);
            textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            textDialog.setOnTextSubmitListener(new TextInputDialog.TextListener() {
                @Override
                public void onTextSubmitted(String enteredText) {
                    // When the selected view is not a text view, such as a frame or the image
                    // layer, the wording becomes a new overlay.
                    if (!(findViewById(selectedViewId) instanceof TextArtView)) {
                        clearSelection();
                        addTextArt(GreetingCardData.getDefaultTextArt(enteredText), false, false);
                    } else {
                        ((TextArtView) findViewById(selectedViewId)).applyText(enteredText, false);
                        // Refreshes the layer list so its row shows the new text.
                        layerAdapter.notifyDataSetChanged();
                    }
                    textDialog.dismiss();
                }
            });
        }
    }

    /**
     * Hides the edit handles on every sticker and text child of the canvas, and detaches any text
     * view whose text is empty.
     */
    private void clearSelection() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            if (canvasLayout.getChildAt(i) instanceof ClipArtView) {
                ((ClipArtView) findViewById(canvasLayout.getChildAt(i).getId())).hideControls();
            }

            if (canvasLayout.getChildAt(i) instanceof TextArtView) {
                TextArtView textArtView = (TextArtView) findViewById(canvasLayout.getChildAt(i).getId());
                textArtView.hideControls();

                if (textArtView.textView.getText().toString().isEmpty()) {
                    canvasLayout.removeView(textArtView);
                }
            }
        }
    }

    /**
     * Builds the edit-text dialog. The positive button writes the typed text into the selected
     * text view; blank or whitespace-only input writes the app name instead, and other input is
     * applied untrimmed.
     */
    private void setupEditTextDialog() {
        editTextDialogBuilder = new AlertDialog.Builder(activity);
        editTextDialogBuilder.setTitle(getString(R.string.edit_text));

        editTextDialogBuilder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (findViewById(selectedViewId) instanceof TextArtView) {
                    if (!editTextInput.getText().toString().trim().isEmpty()) {
                        ((TextArtView) findViewById(selectedViewId)).applyText(editTextInput.getText().toString(), false);
                    } else {
                        ((TextArtView) findViewById(selectedViewId)).applyText(getString(R.string.app_name), false);
                    }

                    layerAdapter.notifyDataSetChanged();
                }

                dialogInterface.dismiss();
            }
        });

        editTextDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Resets the title, closes the small sticker panel, and returns the bottom area to the tool
     * strip.
     */
    private void hideAllPanels() {
        setTitle(getString(R.string.edit_card));
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_out_bottom));
            stickerPanel.setVisibility(View.GONE);
        }

        if (currentView != toolRecycler) {
            switchView(currentView, toolRecycler);
        }
    }

    /**
     * Parses card and sticker data. For each, the cached preference string ("CardsData13",
     * "StickerData13") is used when non-empty; if it is empty or fails to parse, the bundled asset
     * JSON is used. If both fail, the field keeps its earlier value, which is null on first load.
     */
    private void loadCardsData() {
        if (!appUtils.getStringPref("CardsData13").equals("")) {
            try {
                final String cachedCards = appUtils.getStringPref("CardsData13");
                cardsData = gson.fromJson(cachedCards, CardsData.class);
            } catch (final Exception e1) {
                try {
                    final String assetCards = shareHelper.readAssetText("Cards.json");
                    cardsData = gson.fromJson(assetCards, CardsData.class);
                } catch (final Exception e2) {
                }
            }
        } else {
            try {
                final String assetCards = shareHelper.readAssetText("Cards.json");
                cardsData = gson.fromJson(assetCards, CardsData.class);
            } catch (final Exception ignored) {
            }
        }

        if (!appUtils.getStringPref("StickerData13").equals("")) {
            try {
                final String cachedStickers = appUtils.getStringPref("StickerData13");
                stickerData = gson.fromJson(cachedStickers, StickerData.class);
            } catch (final Exception e1) {
                try {
                    final String assetStickers = shareHelper.readAssetText("Stickers.json");
                    stickerData = gson.fromJson(assetStickers, StickerData.class);
                } catch (final Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            try {
                final String assetStickers = shareHelper.readAssetText("Stickers.json");
                stickerData = gson.fromJson(assetStickers, StickerData.class);
            } catch (final Exception ignored) {
            }
        }
    }

    /**
     * Saves the current card. Layer-list z values are written into the entities, panels and
     * handles are cleared so they do not appear in the snapshot, and the canvas is captured as the
     * thumbnail. The overlay entities are then stored under a timestamp id on a background thread
     * while the snapshot is also written to the gallery.
     */
    private void saveCard() {
        updateZOrder();
        hideAllPanels();
        clearSelection();
        Bitmap bitmap = shareHelper.captureView(canvasLayout);

        final CardListStore cardListStore = CardListStore.getInstance(this, "CardList");
        final PhotoItem photoItem = new PhotoItem();

        // The id and folder name use yyyyMMdd_HHmmss, so two saves within the same second share
        // them.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File folder = new File(activity.getFilesDir() + File.separator + "Saved_Cards" + File.separator + timeStamp);

        photoItem.setCardId(timeStamp);
        photoItem.setThumbBitmap(shareHelper.saveBitmapToDir(bitmap, "Saved_Cards" + File.separator + photoItem.getCardId(), photoItem.getCardId() + ".png"));

        // Colour and gallery cards have no file path, so the base bitmap is written as card.png
        // beside the thumbnail.
        if (currentCardPath == null) {
            String cardPath = shareHelper.saveBitmapToDir(baseBitmap, "Saved_Cards" + File.separator + photoItem.getCardId(), "card.png");
            currentCardPath = shareHelper.toFileUrl(cardPath);
        }

        photoItem.setCardBitmap(currentCardPath);

        int clipArtChildCount = canvasLayout.getChildCount();
        final ArrayList clipArtEntities = new ArrayList();
        final ArrayList textArtEntities = new ArrayList();

        for (int i = 0; i < clipArtChildCount; i++) {
            if (canvasLayout.getChildAt(i) instanceof ClipArtView) {
                final GreetingCardData.ClipArtEntity clipArtEntity = ((ClipArtView) canvasLayout.getChildAt(i)).getClipArtEntity();

                // Stickers loaded from local files, such as crops in CropedImages (which onDestroy
                // deletes), are copied into the card's Stickers folder as <child index>.png. The
                // live entity's URL is rewritten to point at the copy.
                if (clipArtEntity.getUrl() != null && !clipArtEntity.getUrl().isEmpty() && clipArtEntity.getUrl().contains("file://")) {
                    String stickerPath = folder.getAbsolutePath() + File.separator + "Stickers" + File.separator + i + ".png";
                    shareHelper.copyFile(activity, clipArtEntity.getUrl(), stickerPath);
                    clipArtEntity.setUrl(shareHelper.toFileUrl(stickerPath));
                }

                clipArtEntities.add(clipArtEntity);
            } else if (canvasLayout.getChildAt(i) instanceof TextArtView) {
                textArtEntities.add(((TextArtView) canvasLayout.getChildAt(i)).getTextArtEntity());
            }
        }

        int imageChildCount = imageLayer.getChildCount();
        final ArrayList childViewList = new ArrayList();

        for (int i = 0; i < imageChildCount; i++) {
            if (imageLayer.getChildAt(i) instanceof ZoomImageView) {
                final ImageBean imageBeanEntity = ((ZoomImageView) imageLayer.getChildAt(i)).getImageBeanEntity();

                // Frame images from local files are copied the same way into Images/<child
                // index>.png.
                if (imageBeanEntity.getUrl() != null && !imageBeanEntity.getUrl().isEmpty() && imageBeanEntity.getUrl().contains("file://")) {
                    String imagePath = folder.getAbsolutePath() + File.separator + "Images" + File.separator + i + ".png";
                    shareHelper.copyFile(activity, imageBeanEntity.getUrl(), imagePath);
                    imageBeanEntity.setUrl(shareHelper.toFileUrl(imagePath));
                }

                childViewList.add(imageBeanEntity);
            }
        }

        // Persistence runs off the main thread, while saveToGallery below starts at once without
        // waiting for it.
        new Thread(new Runnable() {
            public void run() {
                photoItem.setClipartList(clipArtEntities);
                photoItem.setTextartList(textArtEntities);
                photoItem.setChildViewList(childViewList);
                cardListStore.addCard(photoItem);
                cardListStore.saveCardList();
            }
        }).start();

        saveToGallery();
    }

    /**
     * Closes panels and handles, then asks for the permission behind request code 10. Only a grant
     * for that code opens the gallery pick intent, whose result goes to galleryLauncher's
     * callback.
     */
    private void pickImage() {
        hideAllPanels();
        clearSelection();
        PermissionHelper.requestPermission(activity, 10, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(int code, boolean granted) {
                if (code == 10 && granted) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    galleryLauncher.launch(intent);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * Copies each layer's current view elevation into its entity's z position, in layer-list
     * order. A view is brought to the front of the canvas only when its z exceeds the highest seen
     * so far, so z values 2, 5, 3 bring forward the first two and leave 3 behind 5. The local
     * maxZPosition shadows the field.
     */
    private void updateZOrder() {
        int maxZPosition = 0;
        if (layerOrder == null || layerOrder.isEmpty()) {
            return;
        }

        for (int i = 0; i < layerOrder.size(); i++) {
            if (layerOrder.get(i) instanceof ClipArtView) {
                ClipArtView clipArtView = (ClipArtView) findViewById(((RelativeLayout) layerOrder.get(i)).getId());
                clipArtView.getClipArtEntity().setZ_position((int) ((RelativeLayout) layerOrder.get(i)).getZ());

                if (clipArtView.getClipArtEntity().getZ_position() > maxZPosition) {
                    findViewById(((RelativeLayout) layerOrder.get(i)).getId()).bringToFront();
                    maxZPosition = clipArtView.getClipArtEntity().getZ_position();
                }
            } else if (layerOrder.get(i) instanceof TextArtView) {
                TextArtView textArtView = (TextArtView) findViewById(((RelativeLayout) layerOrder.get(i)).getId());
                textArtView.getTextArtEntity().setZ_position((int) ((RelativeLayout) layerOrder.get(i)).getZ());

                if (textArtView.getTextArtEntity().getZ_position() > maxZPosition) {
                    findViewById(((RelativeLayout) layerOrder.get(i)).getId()).bringToFront();
                    maxZPosition = textArtView.getTextArtEntity().getZ_position();
                }
            }

            findViewById(((RelativeLayout) layerOrder.get(i)).getId()).invalidate();
        }
    }

    /**
     * Replays the step at stepIndex and advances. CHANGE puts the new entity on the view found by
     * its id. ADD re-creates the view with its original id. REMOVE removes the view and its layer
     * row. When stepIndex is already at the end, nothing is replayed.
     */
    private void redoStep() {
        if (stepIndex >= editSteps.size()) {
            stepIndex = editSteps.size();
            return;
        }

        if (editSteps.isEmpty()) {
            return;
        }

        EditStep currentEditStep = (EditStep) editSteps.get(stepIndex);

        switch (currentEditStep.getStepType()) {
            case CHANGE:
                switch (currentEditStep.getObjectType()) {
                    case ClipArt:
                        ((ClipArtView) findViewById(((GreetingCardData.ClipArtEntity) currentEditStep.getNewObject()).getId()))
                                .setClipArtEntity((GreetingCardData.ClipArtEntity) currentEditStep.getNewObject());
                        break;
                    case TextArt:
                        ((TextArtView) findViewById(((GreetingCardData.TextArtEntity) currentEditStep.getNewObject()).getId()))
                                .setTextArtEntity((GreetingCardData.TextArtEntity) currentEditStep.getNewObject());
                        break;
                    case ZoomImage:
                        ((ZoomImageView) findViewById(((ImageBean) currentEditStep.getNewObject()).getId()))
                                .setImageBeanEntity((ImageBean) currentEditStep.getNewObject());
                        break;
                }
                break;
            case ADD:
                switch (currentEditStep.getObjectType()) {
                    case ClipArt:
                        clearSelection();
                        addClipArt((GreetingCardData.ClipArtEntity) currentEditStep.getNewObject(), true, false);
                        break;
                    case TextArt:
                        clearSelection();
                        addTextArt((GreetingCardData.TextArtEntity) currentEditStep.getNewObject(), true, false);
                        break;
                }
                break;
            case REMOVE:
                switch (currentEditStep.getObjectType()) {
                    case ClipArt:
                        ((ClipArtView) findViewById(((GreetingCardData.ClipArtEntity) currentEditStep.getOldObject()).getId())).removeSelf();
                        layerAdapter.removeLayer(((GreetingCardData.ClipArtEntity) currentEditStep.getOldObject()).getId());
                        break;
                    case TextArt:
                        ((TextArtView) findViewById(((GreetingCardData.TextArtEntity) currentEditStep.getOldObject()).getId())).removeSelf();
                        layerAdapter.removeLayer(((GreetingCardData.TextArtEntity) currentEditStep.getOldObject()).getId());
                        break;
                }
                break;
        }

        // Combinations not handled above, such as frame additions, change nothing, but the index
        // still advances.
        stepIndex++;
    }

    /**
     * Writes a fresh capture of the canvas to the device gallery. On API 29 and above this goes
     * through MediaStore with no permission prompt. Below that, storage permission code 9 is
     * requested first, and success shows the custom toast. The save ad is shown after the save on
     * both paths.
     */
    private void saveToGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            shareHelper.saveToMediaStore(shareHelper.captureView(canvasLayout));
            Toast.makeText(activity, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            adsApp.showAdsForScreen(activity, "save");
        } else {
            PermissionHelper.requestPermission(activity, 9, new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionResult(int code, boolean granted) {
                    if (code == 9 && granted) {
                        shareHelper.saveToGallery(shareHelper.captureView(canvasLayout));
                        adsApp.showAdsForScreen(activity, "save");
                        toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(toastView);
                        toast.show();
                    }
                }
            });
        }
    }

    /**
     * Starts loading once the layout has sizes. With a CARD_ID extra, the saved card is looked up
     * in the named list, its base image is loaded, and its stickers, text and frames are rebuilt.
     * Without it, loadFromIntent picks the source. The tail applies a bitmap that was decoded
     * synchronously; for asynchronous loads, baseBitmap is still null here on first entry.
     */
    private void loadInitialCard() {
        cardId = getIntent().getStringExtra("CARD_ID");
        if (cardId != null) {
            final String listName = getIntent().getStringExtra("ListName");
            Log.e("TAG", "listName: " + listName);

            CardListStore cardListStore = CardListStore.getInstance(activity, listName);

            cardListStore.getCardList();
            final PhotoItem cardItem = cardListStore.getCardById(cardId);
            String cardBitmapUri = cardItem.getCardBitmap();
            // A saved card without a base image path loads no picture and restores no overlays.
            if (cardItem.getCardBitmap() != null) {
                ImageLoader.getInstance().displayImage(cardBitmapUri, canvasImage, displayOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        canvasImage.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loadingProgress.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);

                        canvasImage.setVisibility(View.VISIBLE);
                        toolRecycler.setVisibility(View.VISIBLE);

                        baseBitmap = loadedImage;
                        currentCardPath = imageUri;

                        layoutScaler = LayoutScaler.getInstance(activity, new int[]{canvasLayout.getWidth(), canvasLayout.getHeight()}, new int[]{baseBitmap.getWidth(), baseBitmap.getHeight()});

                        // Cards from BrandTemplatesList show a repeating transparency pattern
                        // instead of their base bitmap.
                        if (listName.equals("BrandTemplatesList")) {
                            BitmapDrawable patternDrawable = new BitmapDrawable(getResources(), ImageLoader.getInstance().loadImageSync("assets://Cards/transparent_background.png"));
                            patternDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            canvasImage.setImageBitmap(null);
                            canvasImage.setBackground(patternDrawable);
                        } else {
                            canvasImage.setImageBitmap(baseBitmap);
                        }

                        if (baseBitmap != null) {
                            adjustCanvasSize(baseBitmap.getWidth(), baseBitmap.getHeight());
                        }

                        for (int i = 0; i < cardItem.getClipartList().size(); i++) {
                            GreetingCardData.ClipArtEntity templateClipArt = GreetingCardData.getSavedClipArt(activity, cardItem.getClipartList().get(i));
                            // Saved overlays are restored with fromTemplate set, so their stored z
                            // positions are kept and no undo steps are recorded.
                            addClipArt(templateClipArt, false, true);
                        }

                        for (int i = 0; i < cardItem.getTextartList().size(); i++) {
                            GreetingCardData.TextArtEntity templateTextArt = GreetingCardData.getSavedTextArt(cardItem.getTextartList().get(i));
                            // A font path containing "cache" is registered once, at the front of
                            // fontPaths.
                            if (templateTextArt.getFont().contains("cache") && !fontPaths.contains(templateTextArt.getFont())) {
                                fontPaths.add(0, templateTextArt.getFont());
                            }

                            addTextArt(templateTextArt, false, true);
                        }

                        for (int i = 0; i < cardItem.getChildViewList().size(); i++) {
                            // Saved frame beans are passed as stored, without the bitmap-to-canvas
                            // scaling that addImageBean applies.
                            addZoomImage(cardItem.getChildViewList().get(i));
                        }

                        clearSelection();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        } else {
            loadFromIntent();
        }

        if (baseBitmap != null) {
            canvasImage.setImageBitmap(baseBitmap);
            adjustCanvasSize(baseBitmap.getWidth(), baseBitmap.getHeight());
        }
    }

    /**
     * Places the photo frames listed for a bundled card. Each rectangle is scaled from bitmap
     * pixels to canvas pixels with integer division: x 200 on a 1080 px wide bitmap and a 540 px
     * wide canvas gives 200 * 540 / 1080 = 100.
     */
    private void addFrameImages(int categoryIndex, int cardIndex, int resizeWidth, int resizeHeight) {
        List<CardsData.CardCategory.CardItem.FrameItem> frameItems = cardsData.getCards().get(categoryIndex).getCards_details().get(cardIndex).getFrame();

        // Cards without a frame list get no frames.
        if (frameItems != null) {
            int frameCount = frameItems.size();
            for (int i = 0; i < frameCount; i++) {
                int x = (frameItems.get(i).getX() * canvasLayout.getWidth()) / resizeWidth;
                int y = (frameItems.get(i).getY() * canvasLayout.getHeight()) / resizeHeight;
                int width = (frameItems.get(i).getWIDTH() * canvasLayout.getWidth()) / resizeWidth;
                int height = (frameItems.get(i).getHEIGHT() * canvasLayout.getHeight()) / resizeHeight;

                final ImageBean imageBean = new ImageBean();
                imageBean.setWIDTH(width);
                imageBean.setHEIGHT(height);
                imageBean.setX(x);
                imageBean.setY(y);

                addZoomImage(imageBean);
            }
        }
    }

    /**
     * Scales one template frame from bitmap pixels to canvas pixels into a new bean, leaving the
     * parsed template bean untouched. Height 400 on an 800 px tall bitmap and a 600 px tall canvas
     * gives 400 * 600 / 800 = 300.
     */
    private void addImageBean(ImageBean imageBean, int imageWidth, int imageHeight) {
        final int x = (imageBean.getX() * canvasLayout.getWidth()) / imageWidth;
        final int y = (imageBean.getY() * canvasLayout.getHeight()) / imageHeight;
        final int width = (imageBean.getWIDTH() * canvasLayout.getWidth()) / imageWidth;
        final int height = (imageBean.getHEIGHT() * canvasLayout.getHeight()) / imageHeight;

        final ImageBean cImageBean = new ImageBean();
        cImageBean.setWIDTH(width);
        cImageBean.setHEIGHT(height);
        cImageBean.setX(x);
        cImageBean.setY(y);

        addZoomImage(cImageBean);
    }

    /**
     * Fits canvasFrame inside canvasContainer at the image's aspect ratio and centres it. The work
     * is posted so it runs once the container has been measured. A 1080x1400 container (ratio
     * 0.77) with a 1200x800 image (1.5) gets full width, 1080x720; an 800x1600 image (0.5) gets
     * full height, 700x1400.
     */
    private void adjustCanvasSize(final int imageWidth, final int imageHeight) {
        canvasContainer.post(new Runnable() {
            @Override
            public void run() {
                viewRatio = (canvasContainer.getWidth() * 1.0f) / canvasContainer.getHeight();
                imageRatio = imageWidth * 1.0f / imageHeight;

                if (viewRatio > imageRatio) {
                    canvasHeight = canvasContainer.getHeight();
                    canvasWidth = (canvasHeight * imageWidth) / imageHeight;
                } else {
                    canvasWidth = canvasContainer.getWidth();
                    canvasHeight = (canvasWidth * imageHeight) / imageWidth;
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                canvasFrame.setLayoutParams(params);
            }
        });
    }

    /**
     * Reverts the step just before stepIndex and moves the index back. ADD removes the view whose
     * id the recorded entity holds. REMOVE re-creates the removed view with its original id.
     * CHANGE puts the old entity back on the view. At index 0, nothing is undone.
     */
    private void undoStep() {
        if (stepIndex <= 0) {
            stepIndex = 0;
            return;
        }

        if (editSteps.isEmpty()) {
            return;
        }

        EditStep currentEditStep = (EditStep) editSteps.get(stepIndex - 1);

        switch (currentEditStep.getStepType()) {
            case ADD:
                switch (currentEditStep.getObjectType()) {
                    case ClipArt:
                        ClipArtView clipArtView = (ClipArtView) findViewById(((GreetingCardData.ClipArtEntity) currentEditStep.getNewObject()).getId());
                        clipArtView.removeSelf();
                        layerAdapter.removeLayer(clipArtView.getId());
                        break;
                    case TextArt:
                        TextArtView textArtView = (TextArtView) findViewById(((GreetingCardData.TextArtEntity) currentEditStep.getNewObject()).getId());
                        textArtView.removeSelf();
                        layerAdapter.removeLayer(textArtView.getId());
                        break;
                }
                break;
            case REMOVE:
                switch (currentEditStep.getObjectType()) {
                    case ClipArt:
                        clearSelection();
                        addClipArt((GreetingCardData.ClipArtEntity) currentEditStep.getOldObject(), true, false);
                        break;
                    case TextArt:
                        clearSelection();
                        addTextArt((GreetingCardData.TextArtEntity) currentEditStep.getOldObject(), true, false);
                        break;
                }
                break;
            case CHANGE:
                switch (currentEditStep.getObjectType()) {
                    case ClipArt:
                        ((ClipArtView) findViewById(((GreetingCardData.ClipArtEntity) currentEditStep.getOldObject()).getId()))
                                .setClipArtEntity((GreetingCardData.ClipArtEntity) currentEditStep.getOldObject());
                        break;
                    case TextArt:
                        ((TextArtView) findViewById(((GreetingCardData.TextArtEntity) currentEditStep.getOldObject()).getId()))
                                .setTextArtEntity((GreetingCardData.TextArtEntity) currentEditStep.getOldObject());
                        break;
                    case ZoomImage:
                        ((ZoomImageView) findViewById(((ImageBean) currentEditStep.getOldObject()).getId()))
                                .setImageBeanEntity((ImageBean) currentEditStep.getOldObject());
                        break;
                }
                break;
        }

        stepIndex--;
    }

    /**
     * Runs on every resume. It recomputes the ad screen name from the IMAGE extra and shows the
     * banner in banner_container, loading one first if none is loaded yet. A listener shows it
     * again once a load completes.
     */
    void refreshBanner() {
        String image = getIntent().getStringExtra("IMAGE");
        if (image != null) {
            if (!image.equals("TEMPLATES")) {
                screenName = "edit";
            } else {
                screenName = "edit_templates";
            }
        }

        if (adsApp.bannerLoaded) {
            adsApp.showBannerForScreen(activity, (LinearLayout) findViewById(R.id.banner_container), screenName);
        } else {
            adsApp.loadBanner(getApplicationContext(), true);
            adsApp.showBannerForScreen(activity, (LinearLayout) findViewById(R.id.banner_container), screenName);
        }

        adsApp.setBannerListener(new AdsApplication.BannerListener() {
            public void onBannerLoaded(boolean isLoaded) {
                adsApp.showBannerForScreen(activity, (LinearLayout) findViewById(R.id.banner_container), screenName);
            }
        });
    }

    /**
     * Only builds the exit confirmation: Yes finishes the screen, No dismisses the dialog.
     * handleBackAction shows it once every panel is closed.
     */
    public void showExitConfirm() {
        exitDialogBuilder = new AlertDialog.Builder(this);
        exitDialogBuilder.setMessage(getResources().getString(R.string.keep_exit));

        exitDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
                dialog.cancel();
            }
        });

        exitDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    /**
     * Called by LayerAdapter when a row's drag handle is touched; hands the row to the
     * ItemTouchHelper.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && requestCode == UCrop.REQUEST_CROP) {
            final Uri imageUri = UCrop.getOutput(data);
            final String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File destDir = new File(new File(activity.getFilesDir(), "CropedImages"), fileName);

            if (FileUtils.saveUriToFolder(activity, imageUri, "CropedImages", fileName)) {
                // Free mode adds the crop as a new sticker recorded for undo; ratio mode sets it
                // as the image of the frame stored in cropViewId.
                if (pendingCropRequest == freeCropRequest) {
                    addClipArt(GreetingCardData.getDefaultClipArt("file://" + destDir.getAbsolutePath()), false, false);
                } else if (pendingCropRequest == ratioCropRequest) {
                    ((ZoomImageView) findViewById(cropViewId)).setImageUri(Uri.parse("file://" + destDir.getAbsolutePath()), false);
                }
            }
        }
    }

    /**
     * Order matters. shareHelper must exist before loadCardsData reads assets and initViews reads
     * the screen size; layerOrder before LayerAdapter is built; and the dialogs before any back
     * press or text edit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);

        activity = this;
        appUtils = new AppUtils(activity);
        shareHelper = new ShareHelper(activity);
        shareHelper.collectGarbage();
        layerOrder = new ArrayList();
        loadCardsData();

        initViews();
        showExitConfirm();
        setupTextDialog();
        setupEditTextDialog();

        // The one-second delay lets the layout pass give canvasLayout its size before the first
        // LayoutScaler is built from it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInitialCard();
            }
        }, 1000);

        // Both launchers are registered during onCreate, as the Activity Result API requires
        // registration before the activity starts.
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A cancelled pick starts no crop. Both modes crop into the same cache file, which
                // the next crop overwrites.
                if (result.getResultCode() == RESULT_OK) {
                    // Both crop modes write to the same cache file, which onActivityResult copies
                    // out before the next crop can overwrite it.
                    Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "croppedImage.jpg"));

                    if (pendingCropRequest == freeCropRequest) {
                        UCrop.of(result.getData().getData(), destinationUri).start(activity);
                    } else if (pendingCropRequest == ratioCropRequest) {
                        UCrop cropper = UCrop.of(result.getData().getData(), destinationUri);
                        cropper.withAspectRatio(aspectWidth, aspectHeight).start(activity);
                    }
                }
            }
        });

        photoPickLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            // A cancelled pick gives no uri and starts no crop.
            if (uri == null) return;
            Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "croppedImage.jpg"));

            if (pendingCropRequest == freeCropRequest) {
                UCrop.of(uri, destinationUri).start(activity);
            } else if (pendingCropRequest == ratioCropRequest) {
                UCrop.of(uri, destinationUri).withAspectRatio(aspectWidth, aspectHeight).start(activity);
            }
        });

        // The back key and the toolbar's up arrow both go through handleBackAction, so each press
        // closes one layer of UI.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackAction();
            }
        });
    }

    /**
     * Keeps references to the four menu items that sticker browsing hides and back handling
     * restores.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);

        undoItem = menu.findItem(R.id.action_undo);
        redoItem = menu.findItem(R.id.action_redo);
        shareItem = menu.findItem(R.id.action_share);
        stickerItem = menu.findItem(R.id.action_stick);
        return true;
    }

    /**
     * Cropped pictures are deleted with the screen; saveCard has already copied any crop it used
     * into the card's own folder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileUtils.deleteFolder(activity, "CropedImages");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if (itemId == R.id.action_share) {
            String title = getString(R.string.share_card);
            String subject = getString(R.string.share_card_message);
            // Shares a fresh capture of the canvas; when shareImage reports false, a short "App
            // not installed" message is shown.
            if (!shareHelper.shareImage(shareHelper.captureView(canvasLayout), "", title, subject, 12)) {
                Toast.makeText(activity, "App not installed", Toast.LENGTH_SHORT).show();
            }
        } else if (itemId == R.id.action_stick) {
            // The sticker menu item toggles the small sticker panel, sliding it in or out from the
            // bottom.
            if (stickerPanel.getVisibility() == View.VISIBLE) {
                stickerPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_out_bottom));
                stickerPanel.setVisibility(View.GONE);
            } else {
                stickerPanel.setVisibility(View.VISIBLE);
                stickerPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_bottom));
            }
        } else if (itemId == R.id.action_undo) {
            undoStep();
        } else if (itemId == R.id.action_redo) {
            redoStep();
        } else if (itemId == R.id.action_save) {
            // Saving also shows the save ad, through saveToGallery.
            saveCard();
        } else if (itemId == android.R.id.home) {
            handleBackAction();
        }

        return true;
    }

    /**
     * The banner is refreshed on each resume, so it follows the current ad state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshBanner();
    }
}

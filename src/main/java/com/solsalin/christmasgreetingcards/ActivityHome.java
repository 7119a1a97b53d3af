/*
 * Runs the home screen: a navigation drawer, a header card and four fragments swapped into one
 * container, plus the image-picking flows that lead to cropping, editing or a collage. onCreate
 * must set activity, dataStore and menuActions before initViews, because initViews and the
 * callbacks it registers read them. showFragment is the single place that swaps fragments; it
 * records the choice in currentFragment, and the header-card click and the back handler both
 * branch on that field. The stored "TemplateData13" preference decides whether the cards view is
 * offered at all. Picked images go to UCrop, and onActivityResult sends the crop to ActivityEdit
 * or the picked set to ActivityCollage.
 */
package com.solsalin.christmasgreetingcards;

import base.BaseActivity;
import app.fragment.CardListFragment;
import app.fragment.ColorPickerFragment;
import app.fragment.SavedCardsFragment;
import app.fragment.TemplateFragment;

import app.model.Image;
import permission.PermissionHelper;
import app.share.ShareHelper;
import app.support.AppUtils;
import app.support.ConsentManager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.solsalin.christmasgreetingcards.customview.CTextView;
import com.solsalin.christmasgreetingcards.imagepicker.activity.ImagePickerActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

public class ActivityHome extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, ConsentManager.ConsentFormListener {
    private final ArrayList pendingPaths = new ArrayList();
    /**
     * Header card that toggles between the two main views; package-private because HomeAdListener
     * makes it visible from its callback.
     */
    CardView cardView;
    /**
     * Preference store, created in onCreate; HomeAdListener also reads "TemplateData13" through
     * it.
     */
    AppUtils dataStore;
    ActivityResultLauncher multiPickLauncher;
    private Activity activity;
    private AppCompatImageView headerImage;
    private CTextView headerText;
    /**
     * Last fragment chosen by showFragment; it is assigned even when the transaction is skipped,
     * so it can differ from what is on screen.
     */
    private Fragment currentFragment;
    /**
     * Shown for nav_gallery; cardsFragment below is the one shown for nav_cards.
     */
    private CardListFragment templatesFragment;
    private ColorPickerFragment colorFragment;
    private SavedCardsFragment savedCardsFragment;
    private TemplateFragment cardsFragment;
    private ShareHelper menuActions;
    private AdsApplication adsApplication;
    /**
     * Images preselected in the legacy picker; openImagePicker resets it, and a picker result
     * replaces it.
     */
    private ArrayList selectedImages = new ArrayList();
    /**
     * Request code for the legacy multi-image picker, matched again in onActivityResult.
     */
    private int pickRequestCode = 2000;
    /**
     * Receives the result of the ACTION_PICK intent started by pickFromGallery.
     */
    private ActivityResultLauncher pickImageLauncher;
    private ActivityResultLauncher singlePickLauncher;

    /**
     * Called once from onCreate, which is the required timing: registerForActivityResult must run
     * before the activity is started. It wires the drawer, menu visibility, header card, pickers
     * and back handling.
     */
    private void initViews() {

        adsApplication = (AdsApplication) getApplication();
        adsApplication.showAdsForScreen(activity, "home");

        // When templates finish loading, HomeAdListener switches to the cards view if template
        // data is then stored.
        adsApplication.setTemplateCallback(new HomeAdListener(this));

        // Toolbar and Navigation Drawer setup
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        // Setup ActionBarDrawerToggle for synchronizing the drawer and toolbar
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(
                        this,
                        drawerLayout,
                        toolbar,
                        R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close) {
                    // Hides the banner whenever the drawer is even partly open; only a fully
                    // closed drawer (offset 0) shows it.
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        super.onDrawerSlide(drawerView, slideOffset);
                        if (slideOffset == 0.0f) {
                            findViewById(R.id.adView).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.adView).setVisibility(View.GONE);
                        }
                    }

                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        findViewById(R.id.adView).setVisibility(View.GONE);
                    }

                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        findViewById(R.id.adView).setVisibility(View.VISIBLE);
                    }
                };
        drawerLayout.addDrawerListener(toggle);
        // Draws the toolbar drawer icon so it matches the drawer's current open or closed state.
        toggle.syncState();

        // Navigation View setup
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Fragment initialization
        templatesFragment = new CardListFragment();
        colorFragment = new ColorPickerFragment();
        savedCardsFragment = new SavedCardsFragment();
        cardsFragment = new TemplateFragment();

        Menu menu = navigationView.getMenu();
        cardView = findViewById(R.id.mainCard);
        headerImage = findViewById(R.id.headerImage);
        headerText = findViewById(R.id.headerText);

        // Toggles between the two main views. Example: with the gallery list (CardListFragment)
        // current, a tap shows the cards view and its full banner. With any other fragment
        // current, a tap does nothing.
        cardView.setOnClickListener(v -> {
            if (currentFragment == null) return;

            if (currentFragment instanceof CardListFragment) {
                showFragment(R.id.nav_cards);
                setTitle(getString(R.string.nav_cards));
                headerText.setText(getString(R.string.txt_home));
                headerImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_banner_full_template));
            } else if (currentFragment instanceof TemplateFragment) {
                showFragment(R.id.nav_gallery);
                setTitle(getString(R.string.txt_home));
                headerText.setText(getString(R.string.nav_cards));
                headerImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_banner_full_template_empty));
            }
        });

        // Without stored template data there is no cards view: the card and its menu item are
        // hidden and the gallery opens. setTitle runs after showFragment so it overrides the title
        // showFragment set.
        if (dataStore.getStringPref("TemplateData13").isEmpty()) {
            cardView.setVisibility(View.GONE);
            menu.findItem(R.id.nav_cards).setVisible(false);
            showFragment(R.id.nav_gallery);
            setTitle(getString(R.string.nav_menu_gallery));
        } else {
            cardView.setVisibility(View.VISIBLE);
            // Load initial fragment
            showFragment(R.id.nav_cards);
        }

        // The Instagram item opens this stored user name, so it is hidden when none is stored.
        if (dataStore.getStringPref("UserNameInstagram").isEmpty()) {
            menu.findItem(R.id.nav_instagram).setVisible(false);
        }

        boolean isPrivacyOptionsRequired = ConsentManager.isConsentRequired(activity);
        boolean isNetworkAvailable = adsApplication.isNetworkAvailable();
        // Privacy options are offered only when consent is required and the form can load over the
        // network.
        if (!isPrivacyOptionsRequired || !isNetworkAvailable) {
            menu.findItem(R.id.nav_privacy).setVisible(false);
        }

        if (!isNetworkAvailable) {
            menu.findItem(R.id.nav_share).setVisible(false);
        }

        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(Object o) {
                        handleResult((ActivityResult) o);
                    }

                    public void handleResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                // Both pick paths crop into this same cache file, so each crop
                                // overwrites the previous one; UCrop returns through
                                // onActivityResult with REQUEST_CROP.
                                Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "croppedImage.jpg"));
                                if (data.getData() != null)
                                    UCrop.of(data.getData(), destinationUri)
                                            .start(activity);
                            }
                        }
                    }
                });

        // The photo picker passes a null uri when the user leaves without choosing.
        singlePickLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            if (uri != null) {
                Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "croppedImage.jpg"));
                UCrop.of(uri, destinationUri)
                        .start(activity);
            } else {
                Log.d("PhotoPicker", "No media selected");
            }
        });

        // Caps the selection at 9 images, the same limit the legacy picker gets from
        // onNavigationItemSelected. The uris go to ActivityCollage as strings under "ImagePaths",
        // the key the legacy path also uses.
        multiPickLauncher = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(9), uris -> {
            if (!uris.isEmpty()) {
                Log.d("PhotoPicker", "Number of items selected: " + uris.size());
                ArrayList images = new ArrayList();
                for (Uri u : uris) {
                    images.add(u.toString());
                }
                startActivity(new Intent(getApplicationContext(),
                        ActivityCollage.class)
                        .putExtra("ImagePaths", images));
            } else {
                Log.d("PhotoPicker", "No media selected");
            }
        });

        // Back closes an open drawer first. On either main view it shows the more-apps prompt and
        // an ad rather than leaving; from color picker or saved cards it returns to the cards
        // view, or to the gallery when no template data is stored.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else if (currentFragment == templatesFragment || currentFragment == cardsFragment) {
                    adsApplication.showMoreApps(activity);
                    adsApplication.showAdsForScreen(activity, "app_backpress");
                } else if (!dataStore.getStringPref("TemplateData13").isEmpty()) {
                    showFragment(R.id.nav_cards);
                } else showFragment(R.id.nav_gallery);
            }
        });
    }

    /**
     * Asks for permission under request code 10 and opens the system picker only when that request
     * is granted; a denial does nothing.
     */
    private void pickFromGallery() {
        PermissionHelper.requestPermission(activity, 10,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionResult(int requestCode, boolean isGranted) {
                        if (requestCode == 10 && isGranted) {
                            Intent p = new Intent(Intent.ACTION_PICK);
                            p.setType("image/*");
                            pickImageLauncher.launch(p);
                        }
                    }
                });
    }

    /**
     * Maps a drawer item id to its fragment, sets the header and title, then replaces the
     * container contents. An id outside the four handled ones sets currentFragment to null and
     * commits nothing.
     */
    void showFragment(int menu) {
        Fragment tmp;
        if (menu == R.id.nav_cards) {
            cardView.setVisibility(View.VISIBLE);
            headerImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_banner_full_template));
            setTitle(getString(R.string.nav_cards));
            headerText.setText(getString(R.string.txt_home));

            tmp = cardsFragment;
        } else if (menu == R.id.nav_gallery) {
            // Without template data the card's visibility is left alone, so it stays hidden as
            // initViews set it.
            if (!dataStore.getStringPref("TemplateData13").isEmpty()) {
                cardView.setVisibility(View.VISIBLE);
                headerImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_banner_full_template_empty));
            }

            setTitle(getString(R.string.txt_home));
            headerText.setText(getString(R.string.nav_cards));
            tmp = templatesFragment;
        } else if (menu == R.id.nav_color_picker) {
            cardView.setVisibility(View.GONE);
            adsApplication.showAdsForScreen(activity, "color");
            setTitle(getString(R.string.nav_color_picker));
            tmp = colorFragment;
        } else if (menu == R.id.nav_saved_cards) {
            cardView.setVisibility(View.GONE);
            adsApplication.showAdsForScreen(activity, "saved_cards");
            setTitle(getString(R.string.nav_saved_cards));
            tmp = savedCardsFragment;
        } else tmp = null;
        currentFragment = tmp;
        // The transaction is skipped while the fragment manager reports its state saved, which
        // avoids committing after state has been saved.
        if (currentFragment != null && !getSupportFragmentManager().isStateSaved()) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.contentContainer, currentFragment);
            transaction.commit();
        }
    }

    /**
     * Shows the banner now and again when the ad layer reports a load; runs on every onResume.
     */
    void loadBanner() {
        adsApplication.showBannerForScreen(ActivityHome.this,
                findViewById(R.id.adView), "home");
        adsApplication.setBannerListener(new AdsApplication.BannerListener() {
            @Override
            public void onBannerLoaded(boolean loaded) {
                adsApplication.showBannerForScreen(activity,
                        findViewById(R.id.adView), "home");
            }
        });
    }

    /**
     * Starts the in-app picker with folder browsing, no camera and the given limit; the chosen
     * images come back to onActivityResult under requestCode.
     */
    public void openImagePicker(int requestCode, int maxSelection) {
        selectedImages = new ArrayList();
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("folderMode", true);
        intent.putExtra("mode", 2);
        intent.putExtra("limit", maxSelection);
        intent.putExtra("showCamera", false);
        intent.putExtra("selectedImages", selectedImages);
        intent.putExtra("folderTitle", getString(R.string.choose_folder));
        intent.putExtra("imageTitle", getString(R.string.choose_image));
        intent.putExtra("imageDirectory", getString(R.string.txt_camera));
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.nav_cards || itemId == R.id.nav_gallery
                || itemId == R.id.nav_color_picker ||
                itemId == R.id.nav_saved_cards) {
            if (itemId == R.id.nav_gallery) {
                adsApplication.showAdsForScreen(activity, "cards");
            }
            // Handle fragment display for main menu items
            showFragment(itemId);
        }  else if (itemId == R.id.nav_collage) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                openImagePicker(pickRequestCode, 9);
            } else {
                multiPickLauncher.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
            }
        } else if (itemId == R.id.nav_feedback) {
            menuActions.openDeveloperPage(getString(R.string.more_apps_url));
        } else if (itemId == R.id.nav_app) {
            menuActions.openAppPage();
        } else if (itemId == R.id.nav_fb) {
            menuActions.openFacebook(getString(R.string.facebook_url));
        } else if (itemId == R.id.nav_instagram) {
            menuActions.openInstagram(dataStore.getStringPref("UserNameInstagram"));
        } else if (itemId == R.id.nav_privacy) {
            ConsentManager.showPrivacyOptionsForm(this);
        } else if (itemId == R.id.nav_share) {
            menuActions.openUrl(getString(R.string.share_content));
        } else if (itemId == R.id.nav_pick_from_gallery) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                pickFromGallery();
            } else {
                singlePickLauncher.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
            }
        }

        // Close the drawer after selection
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onConsentFormDismissed() {
        adsApplication.initMobileAds();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data is ignored in full, including a successful crop.
        if (data != null) {
            if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
                Uri resultUri = UCrop.getOutput(data);
                // The cache entry for the cropped file's uri is cleared before editing, since
                // every crop reuses the same file name.
                dataStore.clearCache(resultUri.toString());
                Intent i = new Intent(this.activity, ActivityEdit.class);
                i.putExtra("IMAGE", "GALLERY");
                i.putExtra("IMAGEPATH", resultUri.toString());
                startActivity(i);
            } else if (resultCode == UCrop.RESULT_ERROR) {
                UCrop.getError(data);
            }

            // Separate from the crop check above, since the two request codes arrive in different
            // results. Example: three images chosen give three paths, one from each Image's
            // getPath, sent in picker order.
            if (requestCode == pickRequestCode) {
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                        selectedImages = data.getParcelableArrayListExtra("selectedImages");
                        ArrayList filePaths = new ArrayList();
                        int size = selectedImages.size();
                        for (int i = 0; i < size; i++) {
                            filePaths.add(((Image) selectedImages.get(i)).getPath());
                        }
                        startActivity(new Intent(getApplicationContext(),
                                ActivityCollage.class)
                                .putExtra("ImagePaths", filePaths));
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and the three fields below
        // before initViews reads them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        activity = this;
        dataStore = new AppUtils(activity);
        menuActions = new ShareHelper(activity);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adsApplication.closeAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBanner();
    }
}

/*
 * Arranges the photos passed in the "ImagePaths" intent extra into a collage that the user can
 * restyle and then send on to ActivityEdit as a PNG. onCreate reads Collage.json into collageData,
 * wires the bottom panels in initViews, then loadCollageList lists the layouts for the photo count
 * and builds the first one. loadCollageLayout nests LinearLayouts through createLayoutView, and
 * each masked cell becomes a CardImageLayout filled from photoPaths in order. Tapping a cell sets
 * selectedPosition and opens the edit panel, and swap, flip, replace and delete all act on that
 * selection. The code treats masked cell ids as 1-based positions that match both collageViews and
 * photoPaths.
 */
package com.solsalin.christmasgreetingcards;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import clipart.CardImageLayout;
import permission.PermissionHelper;
import app.share.ShareHelper;

import com.google.gson.Gson;
import com.solsalin.christmasgreetingcards.adapter.CollageAdapter;
import com.solsalin.christmasgreetingcards.adapter.DrawableAdapter;
import com.solsalin.christmasgreetingcards.adapter.PatternAdapter;
import com.solsalin.christmasgreetingcards.adapter.ThemeAdapter;
import com.solsalin.christmasgreetingcards.customview.CTextView;
import com.solsalin.christmasgreetingcards.customview.ColorSeekBar;
import com.solsalin.christmasgreetingcards.data.CollageData;
import com.solsalin.christmasgreetingcards.data.EditTool;
import com.solsalin.christmasgreetingcards.data.ThemeItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ActivityCollage extends BaseActivity {
    private RecyclerView toolList, editList, collageOptionList, ratioList, patternList;
    private AppCompatSeekBar marginSeekBar, cornerSeekBar;
    private RelativeLayout canvasContainer, canvas;
    /**
     * Set only inside setCanvasRatio, from the container's measured size and the chosen
     * width:height ratio.
     */
    private float viewAspect;
    private float targetAspect;
    private float canvasWidth, canvasHeight;
    private int screenWidth;
    /**
     * The bottom panel now on screen. switchView updates it, and the back and tool handlers
     * compare against it to decide what to show next.
     */
    private View currentPanel;
    /**
     * One photo string per masked cell. Index i feeds the cell with id i+1. onCreate replaces this
     * list with the intent's list, and swaps, picks and deletes keep it in step with the cells.
     */
    private ArrayList photoPaths = new ArrayList();
    private CollageData collageData;
    private ArrayList collageNames = new ArrayList();
    private ArrayList patternNames = new ArrayList();
    private ColorSeekBar backgroundColorBar;
    private Toast toast;
    private View toastView;
    /**
     * selectedPosition holds the id of the last tapped cell, and -1 means none. swapIndex holds
     * the id of a cell waiting for a swap partner, and -1 means no swap is pending.
     */
    private int selectedPosition = -1, swapIndex = -1;
    /**
     * Used for the ACTION_PICK gallery intent on API 32 and below. pickMediaLauncher drives the
     * system photo picker on newer versions.
     */
    ActivityResultLauncher pickImageLauncher;
    private ActivityResultLauncher pickMediaLauncher;
    /**
     * The CardImageLayouts of the current layout, in creation order. It is cleared before every
     * rebuild so that positions restart at the first cell.
     */
    private ArrayList collageViews;
    private Activity activity;
    /**
     * Built once by showExitDialog and shown by onBackRequested when back is pressed while the
     * tool list is already on screen.
     */
    private AlertDialog.Builder exitDialog;
    private LinearLayout toolPanelA, toolPanelB;
    private ShareHelper fileHelper;
    private AdsApplication adsApplication;

    /*
     * Builds the collage layout from Collage.json
     * Size is the number of photos, Index the layout variant
     * */
    private void loadCollageLayout(int Size, int Index) {
        // createLayoutView takes photos from photoPaths starting at photoIndex, so the cursor must
        // restart at zero for each rebuild.
        photoIndex = 0;
        // Precondition: collageData must hold a group whose size equals Size, and Index must lie
        // within that group's variants. If several groups match, the last one wins.
        List<CollageData.CollageLayout> collages = collageData.getCollage();
        List<CollageData.CollageLayout.CollageCell> layout = null;
        for (int i = 0; i < collages.size(); i++) {
            CollageData.CollageLayout collage = collages.get(i);
            if (collage.getSize() == Size) {
                layout = collage.getArray().get(Index);
            }
        }
        // Cells are added in list order. A child finds its parent with findViewById, so every
        // parent must come earlier in the JSON than its children. A parent id of -1 attaches the
        // cell straight to the canvas.
        for (int j = 0; j < layout.size(); j++) {
            CollageData.CollageLayout.CollageCell c = layout.get(j);
            if (c.getParentId() == -1)
                canvas.addView(createLayoutView(c.isCMask(), c.getId(), c.getWidth(), c.getHeight(), c.getWeight(), c.getOrientation(), c.getWeightSum(), c.getMargin()));
            else
                ((LinearLayout) findViewById(c.getParentId())).addView(createLayoutView(c.isCMask(), c.getId(), c.getWidth(), c.getHeight(), c.getWeight(), c.getOrientation(), c.getWeightSum(), c.getMargin()));
        }
        // Collage Margin Set
        for (int i = 0; i < collageViews.size(); i++) {
            ((CardImageLayout) collageViews.get(i)).setMargin((screenWidth / 72));
        }
        // setProgress calls the seek bar listeners only when the value changes. The explicit
        // margin loop above makes sure the new cells get the margin even when the bar already sits
        // at that value. For a 1080 px screen the margin is 1080/72 = 15 px, well under the bar's
        // maximum of 108.
        cornerSeekBar.setProgress(0);
        marginSeekBar.setProgress((screenWidth / 72));
    }

    /**
     * Builds the four edit actions shown after a cell is tapped. Each one works on
     * selectedPosition.
     */
    private void setupEditMenu() {
        ArrayList<ThemeItem> themes = new ArrayList<>();
        themes.add(new ThemeItem(getString(R.string.editor_menu_swap), R.drawable.ic_tab_swap, R.color.sub_item1_bg, EditTool.SWAP));
        themes.add(new ThemeItem(getString(R.string.editor_menu_flip), R.drawable.ic_btn_flip_ful_sel, R.color.sub_item2_bg, EditTool.FLIP));
        themes.add(new ThemeItem(getString(R.string.editor_menu_photo), R.drawable.ic_tab_add_image, R.color.sub_item3_bg, EditTool.PHOTO));
        themes.add(new ThemeItem(getString(R.string.editor_menu_delete), R.drawable.ic_remove_from_canvas, R.color.sub_item4_bg, EditTool.DELETE));
        ThemeAdapter adapterTheme = new ThemeAdapter(activity, themes, false);
        adapterTheme.setListener(new ThemeAdapter.ThemeSelectionListener() {
            @Override
            public void onThemeSelected(EditTool tool) {
                switch (tool) {
                    case SWAP:
                        // Both SWAP and FLIP act only when the selected id resolves to a
                        // CardImageLayout. With no selection (-1) they do nothing except that SWAP
                        // still records swapIndex.
                        if (findViewById(selectedPosition) instanceof CardImageLayout)
                            ((CardImageLayout) findViewById(selectedPosition)).startSwap();
                        // Any earlier toast is cancelled first, so repeated taps replace the
                        // message instead of queueing more toasts.
                        if (toast != null) {
                            toast.cancel();
                            toast = null;
                        }
                        toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        CTextView text1 = toastView.findViewById(R.id.colortxt);
                        text1.setText(getString(R.string.collage_swap_view));
                        toast.setView(toastView);
                        toast.show();
                        // The swap completes on the next tap on a different cell, in the click
                        // handler inside createLayoutView.
                        swapIndex = selectedPosition;
                        break;
                    case FLIP:
                        if (findViewById(selectedPosition) instanceof CardImageLayout)
                            ((CardImageLayout) findViewById(selectedPosition)).flip();
                        break;
                    case PHOTO:
                        // Up to API 32 the app asks for the storage permission and uses
                        // ACTION_PICK. Newer versions use the photo picker, which needs no
                        // permission.
                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2) {
                            pickImageFromGallery();
                        } else {
                            PickVisualMediaRequest imageRequest = new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
                            pickMediaLauncher.launch(imageRequest);
                        }
                        break;
                    case DELETE:
                        deletePhoto();
                        break;
                }
            }
        });
        editList.setAdapter(adapterTheme);
    }


    /*
     * Tool menu: collage layout, background, spacing and canvas ratio
     * */
    private void setupToolMenu() {
        // Builds the four canvas tools. Selecting one opens the matching panel through
        // selectToolPanel.
        ArrayList<ThemeItem> themes = new ArrayList<>();
        themes.add(new ThemeItem(getString(R.string.editor_menu_collage), R.drawable.ic_tab_collage, R.color.sub_item1_bg, EditTool.COLLAGE));
        themes.add(new ThemeItem(getString(R.string.editor_menu_background), R.drawable.ic_tab_bg, R.color.sub_item2_bg, EditTool.BACKGROUND));
        themes.add(new ThemeItem(getString(R.string.collage_spacing), R.drawable.ic_btn_space_sel, R.color.sub_item3_bg, EditTool.SPACING));
        themes.add(new ThemeItem(getString(R.string.collage_canvas), R.drawable.ic_tab_canvas, R.color.sub_item4_bg, EditTool.RATIO));
        ThemeAdapter adapterTheme = new ThemeAdapter(activity, themes, false);
        adapterTheme.setListener(new ThemeAdapter.ThemeSelectionListener() {
            @Override
            public void onThemeSelected(EditTool tool) {
                // The index picks a position in panelIds: 0 is the layout list, 1 is background, 2
                // is spacing and 3 is ratio.
                int index;
                switch (tool) {
                    case COLLAGE:
                        index = 0;
                        break;
                    case BACKGROUND:
                        index = 1;
                        break;
                    case SPACING:
                        index = 2;
                        break;
                    case RATIO:
                        index = 3;
                        break;
                    default:
                        index = 0;
                }

                selectToolPanel(index);
            }
        });
        toolList.setAdapter(adapterTheme);
    }

    /**
     * The outgoing panel is hidden at once and its alpha is animated toward 0. The incoming panel
     * animates its alpha back to 1, which undoes any fade left on it when it was last switched
     * out.
     */
    private void switchView(View out, View in) {
        Animation animOutFade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_to__bottom);
        out.startAnimation(animOutFade);
        out.animate().alpha(0.0f).setDuration(500);
        out.setVisibility(View.GONE);

        Animation animInFade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_from_top);
        in.startAnimation(animInFade);
        in.setVisibility(View.VISIBLE);
        in.animate().alpha(1.0f).setDuration(500);

        currentPanel = in;
    }

    private ActivityResultLauncher registerPickImageLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult r) {
                // The picked URI string replaces the entry for the selected cell (id minus one)
                // and is shown in that cell. A cancelled pick changes nothing.
                if (r.getResultCode() == Activity.RESULT_OK) {
                    photoPaths.set((selectedPosition - 1), r.getData().getData().toString());
                    ((CardImageLayout) findViewById(selectedPosition)).setImage(r.getData().getData().toString());
                }
            }
        });
    }

    private void pickImageFromGallery() {
        // Request code 10 must match the check in the callback, and the picker opens only when the
        // permission is granted.
        PermissionHelper.requestPermission(activity, 10, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(int requestCode, boolean granted) {
                if (requestCode == 10 && granted) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    pickImageLauncher.launch(photoPickerIntent);
                }
            }
        });
    }

    private void deletePhoto() {
        // Removing a photo must leave at least two. With two or fewer photos the code only shows a
        // message and keeps the layout.
        if (photoPaths.size() <= 2) {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            CTextView text = toastView.findViewById(R.id.colortxt);
            text.setText(getString(R.string.collage_single));
            toast.setView(toastView);
            toast.show();
            return;
        }

        // A layout exists only for a given photo count, so after the removal the canvas is rebuilt
        // from scratch. loadCollageList lists the layouts for the new count and builds variant 0.
        photoPaths.remove(selectedPosition - 1);
        canvas.removeAllViews();
        collageViews.clear();
        loadCollageList(photoPaths.size());
        // The delete action lives in the edit list, so this drops the selection and returns to the
        // tool list.
        onBackRequested();
    }

    private void clearSelection() {
        // Drops the selection and removes the highlight border from every cell. It does not touch
        // a pending swapIndex.
        selectedPosition = -1;
        for (int i = 0; i < collageViews.size(); i++)
            ((CardImageLayout) collageViews.get(i)).setBackground(null);
    }

    private void switchToToolList() {
        clearSelection();
        if (currentPanel != toolList)
            switchView(currentPanel, toolList);
    }

    private void setCanvasRatio(final int Width, final int High) {
        // Posted so that the container has been measured before its size is read. If the container
        // is wider than the target ratio, the height is kept. Example: a 1080x1400 container with
        // 4:6 gives 1400x4/6 = 933 wide. With 16:9 it gives 1080 wide and 1080x9/16 = 607 high.
        canvasContainer.post(new Runnable() {
            @Override
            public void run() {
                viewAspect = canvasContainer.getWidth() * 1.0f / canvasContainer.getHeight();
                targetAspect = Width * 1.0f / High;

                if (viewAspect > targetAspect) {
                    canvasHeight = canvasContainer.getHeight();
                    canvasWidth = (canvasHeight * Width) / High;
                } else {
                    canvasWidth = canvasContainer.getWidth();
                    canvasHeight = (canvasWidth * High) / Width;
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                canvas.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Masked cells become CardImageLayouts that hold a photo. Other cells are plain LinearLayouts
     * that only group children. Id, orientation and weights come straight from the JSON cell.
     */
    private LinearLayout createLayoutView(boolean isMask, final int Id, int Width, int Height, int Weight, int Orientation, int WeightSum, List Margin) {
        LinearLayout layout;
        if (isMask)
            layout = new CardImageLayout(activity, Margin);
        else
            layout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Width, Height, Weight);
        layout.setLayoutParams(layoutParams);
        layout.setId(Id);

        layout.setOrientation(Orientation);
        layout.setWeightSum(WeightSum);

        // Each masked cell takes the next photo in order, so a layout needs no more masked cells
        // than there are entries in photoPaths.
        if (layout instanceof CardImageLayout) {
            collageViews.add(layout);
            ((CardImageLayout) layout).setImage(fileHelper.toFileUrl((String) photoPaths.get(photoIndex)));
            photoIndex++;
            ((CardImageLayout) layout).setOnImageTouchListener(new CardImageLayout.ImageTouchListener() {
                @Override
                public void onImageClick(int index, View view) {
                    selectedPosition = index;

                    // A pending swap finishes when a different cell is tapped. Example: with
                    // swapIndex 2 and a tap on cell 4, collageViews[1] shows photoPaths[3],
                    // collageViews[3] shows photoPaths[1], and then the list entries are swapped
                    // so that later rebuilds keep the new order. Tapping the same cell leaves the
                    // swap pending.
                    if (swapIndex != -1 && swapIndex != selectedPosition) {
                        ((CardImageLayout) collageViews.get(swapIndex - 1)).setImage(fileHelper.toFileUrl((String) photoPaths.get(selectedPosition - 1)));
                        ((CardImageLayout) collageViews.get(selectedPosition - 1)).setImage(fileHelper.toFileUrl((String) photoPaths.get(swapIndex - 1)));
                        Collections.swap(photoPaths, swapIndex - 1, selectedPosition - 1);
                        swapIndex = -1;
                    }
                    // Only the tapped cell gets the border, and every other cell has its border
                    // cleared.
                    for (int i = 0; i < collageViews.size(); i++) {
                        if (((CardImageLayout) collageViews.get(i)).getId() == view.getId()) {
                            view.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_sticker_border));
                        } else {
                            ((CardImageLayout) collageViews.get(i)).setBackground(null);
                        }
                    }
                    if (currentPanel != editList)
                        switchView(currentPanel, editList);
                }
            });
        }

        return layout;
    }

    /**
     * Index-aligned with the positions chosen in setupToolMenu: layout list, background panel,
     * spacing panel and ratio list.
     */
    private int[] panelIds = {R.id.collage_list, R.id.panel, R.id.panel_b, R.id.ratio_list};
    private int[] panelIndexes = {0, 1, 2, 3};

    private void selectToolPanel(int index) {
        for (int i = 0; i < panelIds.length; i++) {
            // A switch happens only when the requested panel is not already showing, which avoids
            // replaying the animation on a visible panel.
            if (index == panelIndexes[i] && currentPanel != findViewById(panelIds[i])) {
                View newPanel = findViewById(panelIds[i]);
                switchView(currentPanel, newPanel);
            }
        }
    }

    /*
     * Back button handler
     * */
    private void onBackRequested() {
        // Back works in two levels. From any other panel it returns to the tool list, and from the
        // tool list it asks whether to discard the collage.
        clearSelection();
        if (currentPanel != toolList) {
            switchView(currentPanel, toolList);
        } else {
            exitDialog.create().show();
        }
    }

    private void initViews() {
        toolList = findViewById(R.id.tool_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        toolList.setLayoutManager(layoutManager);
        // currentPanel must be set before any handler can call switchView, because switchView
        // animates it out.
        currentPanel = toolList;
        setupToolMenu();

        toolPanelA = findViewById(R.id.panel);
        toolPanelB = findViewById(R.id.panel_b);
        editList = findViewById(R.id.editlist);
        LinearLayoutManager effectGrid = new LinearLayoutManager(this);
        effectGrid.setOrientation(RecyclerView.HORIZONTAL);
        editList.setLayoutManager(effectGrid);
        setupEditMenu();
        backgroundColorBar = findViewById(R.id.backcolor);
        backgroundColorBar.setColorBarPosition(100);
        backgroundColorBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorSelected(int color) {

            }

            @Override
            public void onColorChanged(int position, int value, int color) {
                canvas.setBackgroundColor(color);
            }
        });


        collageOptionList = findViewById(R.id.collage_list);
        LinearLayoutManager layoutOptionManager = new LinearLayoutManager(this);
        layoutOptionManager.setOrientation(RecyclerView.HORIZONTAL);
        collageOptionList.setLayoutManager(layoutOptionManager);

        ratioList = findViewById(R.id.ratio_list);
        LinearLayoutManager ratioManager = new LinearLayoutManager(this);
        ratioManager.setOrientation(RecyclerView.HORIZONTAL);
        ratioList.setLayoutManager(ratioManager);

        patternList = findViewById(R.id.pattern_list);
        LinearLayoutManager patternManager = new LinearLayoutManager(this);
        patternManager.setOrientation(RecyclerView.HORIZONTAL);
        patternList.setLayoutManager(patternManager);

        // The icons are index-aligned with the ratios array below, so the adapter position picks
        // the width:height pair.
        final ArrayList<Drawable> Ratios = new ArrayList<>();
        Ratios.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_free_selected));
        Ratios.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_1_1_selected));
        Ratios.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_3_2_selected));
        Ratios.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_4_3_selected));
        Ratios.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_4_6_selected));
        Ratios.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_5_7_selected));
        Ratios.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_8_10_selected));
        Ratios.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_16_9_selected));

        // First entry is the free ratio, the canvas then fills its container
        final int[][] ratios = new int[][]{
                {0, 0},
                {1, 1},
                {3, 2},
                {4, 3},
                {4, 6},
                {5, 7},
                {8, 10},
                {16, 9},
        };

        DrawableAdapter adapterRatio = new DrawableAdapter(activity, Ratios);
        adapterRatio.setListener(new DrawableAdapter.DrawableSelectionListener() {
            @Override
            public void onDrawableSelected(int position) {
                // The free ratio makes the canvas fill its container. It is posted for the same
                // measurement reason as setCanvasRatio.
                if (position == 0) {
                    canvasContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            mParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            canvas.setLayoutParams(mParams);
                        }
                    });
                } else {
                    int[] ratio = ratios[position];
                    setCanvasRatio(ratio[0], ratio[1]);
                }
            }
        });
        ratioList.setAdapter(adapterRatio);

        canvasContainer = findViewById(R.id.canvas_container);
        canvas = findViewById(R.id.redactor_canvas);
        marginSeekBar = findViewById(R.id.marginseekBar);
        // Both maxima depend on screenWidth, which onCreate sets before calling initViews. For a
        // 1080 px screen the margin max is 108 and the corner max is 180.
        marginSeekBar.setMax((screenWidth / 10));
        marginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (int i = 0; i < collageViews.size(); i++)
                    ((CardImageLayout) collageViews.get(i)).setMargin(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        cornerSeekBar = findViewById(R.id.corner_seekbar);
        cornerSeekBar.setMax((screenWidth / 6));
        cornerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (int i = 0; i < collageViews.size(); i++)
                    ((CardImageLayout) collageViews.get(i)).setCornerRadious(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Inflated once and reused by every toast in this activity.
        toastView = getLayoutInflater().inflate(R.layout.toast_view, (ViewGroup) findViewById(R.id.toastRoot));
        // The canvas starts square, using the 1:1 entry.
        setCanvasRatio(ratios[1][0], ratios[1][1]);
    }



    /**
     * Cursor into photoPaths, advanced once per masked cell while a layout is built.
     */
    private int photoIndex = 0;

    private void loadCollageList(final int photoCount) {
        // The file names under Collages/<count> feed the thumbnail list. If listing fails, the
        // previous names stay.
        AssetManager assets = getAssets();
        try {
            collageNames = new ArrayList(Arrays.asList(assets.list("Collages/" + photoCount)));
        } catch (Exception e) {
        }
        CollageAdapter adapterCollage = new CollageAdapter(activity, collageNames, photoCount + "");
        adapterCollage.setListener(new CollageAdapter.CollageSelectConfirmListener() {
            @Override
            public void onCollageSelected(int position) {
                canvas.removeAllViews();
                collageViews.clear();
                // Choosing a variant clears the canvas and the cell list first, so that ids and
                // photo order restart cleanly.
                loadCollageLayout(photoCount, position);
            }
        });
        collageOptionList.setAdapter(adapterCollage);
        // The first build is posted rather than run at once, so it runs from the message queue
        // after the list view is attached.
        collageOptionList.post(new Runnable() {
            @Override
            public void run() {
                loadCollageLayout(photoCount, 0);
            }
        });
    }

    /**
     * Lists the files under Pattern for the background panel. A chosen pattern is loaded
     * synchronously and tiled over the canvas, replacing any solid colour. Moving the colour bar
     * replaces the pattern in turn.
     */
    private void loadPatterns() {
        AssetManager assets = getAssets();
        try {
            patternNames = new ArrayList(Arrays.asList(assets.list("Pattern")));
        } catch (Exception e) {
        }
        PatternAdapter adapterPattern = new PatternAdapter(activity, patternNames);
        adapterPattern.setListener(new PatternAdapter.PatternSelectionListener() {
            @Override
            public void onPatternSelected(int position) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), ImageLoader.getInstance().loadImageSync("assets://Pattern/" + patternNames.get(position)));
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                canvas.setBackground(drawable);
            }
        });

        patternList.setAdapter(adapterPattern);
    }

    /**
     * Only builds the dialog. onBackRequested shows it. "Yes" finishes the activity and "No" just
     * closes the dialog.
     */
    public void showExitDialog() {
        exitDialog = new AlertDialog.Builder(this);
        exitDialog.setMessage(getResources().getString(R.string.editor_discard));
        exitDialog.setPositiveButton(getResources().getString(R.string.editor_discard_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.cancel();

            }
        });
        exitDialog.setNegativeButton(getResources().getString(R.string.editor_discard_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
    }

    /**
     * The order of steps matters. screenWidth must be known before initViews sets the seek bar
     * maxima. collageData and photoPaths must be ready before loadCollageList runs. The result
     * launchers are registered here because registerForActivityResult must be called before the
     * activity starts.
     */
    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.activity_create_collage);
        activity = this;
        fileHelper = new ShareHelper(this);

        adsApplication = (AdsApplication) getApplication();
        adsApplication.showAdsForScreen(activity, "collage");

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.toolbar_text));
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        screenWidth = fileHelper.getScreenSize()[0];

        try {
            String data = fileHelper.readAssetText("Collage.json");
            collageData = new Gson().fromJson(data, CollageData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Intent intent = getIntent();
        // The intent's list replaces the empty list made at field initialisation, and its size
        // picks the layout group.
        photoPaths = intent.getStringArrayListExtra("ImagePaths");

        collageViews = new ArrayList();
        initViews();
        loadCollageList(photoPaths.size());
        loadPatterns();
        showExitDialog();
        pickImageLauncher = registerPickImageLauncher();

        // A null URI means the user closed the picker without choosing. Otherwise the selected
        // cell's path and image are replaced, as in the older gallery path.
        pickMediaLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            if (uri != null) {
                photoPaths.set((selectedPosition - 1), uri.toString());
                ((CardImageLayout) findViewById(selectedPosition)).setImage(uri.toString());
            } else {
                Log.d("PhotoPicker", "No media selected");
            }
        });

        // System back is routed to the same two-level handling as the toolbar's up arrow.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackRequested();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.collage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_next) {
            // Next saves only from the tool list. From any other panel it acts as back.
            if (toolList.getVisibility() == View.VISIBLE) {
                // Clears the selection border before capturing, so the highlight does not appear
                // in the saved image.
                switchToToolList();
                Bitmap bitmap = fileHelper.captureView(canvas);
                // The capture is written as BitmapCollage.png, and its path goes to ActivityEdit
                // in the IMAGEPATH extra.
                String path = fileHelper.saveBitmapToFiles(bitmap, "BitmapCollage.png");
                Intent intent = new Intent(getApplicationContext(), ActivityEdit.class);
                intent.putExtra("IMAGE", "GALLERY");
                intent.putExtra("IMAGEPATH", path);
                startActivity(intent);
            } else {
                onBackRequested();
            }
        } else if (id == android.R.id.home) {
            onBackRequested();
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is requested again on every resume.
        loadBannerAd();
    }

    void loadBannerAd() {
        adsApplication.showBannerForScreen(this, (LinearLayout) findViewById(R.id.banner_container), "collage");
        // When the banner listener fires, the banner is requested again for the same container,
        // whatever the isShow flag says.
        adsApplication.setBannerListener(new AdsApplication.BannerListener() {
            @Override
            public void onBannerLoaded(boolean isShow) {
                adsApplication.showBannerForScreen(activity, (LinearLayout) findViewById(R.id.banner_container), "collage");
            }
        });
    }
}

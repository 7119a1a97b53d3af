/*
 * Inflates its layout into itself, wires every control once in initViews, then waits for
 * setTextArtEntity to supply the box to edit; until then each handler that edits a box returns
 * early on a null textArtView. Font names come from listing the Font asset folder and gradients
 * from parsing a JSON asset with Gson. Tab clicks leave one section visible, the outline flag
 * decides whether the colour bar edits the fill or the outline, and the bold, italic and underline
 * buttons are repainted from the entity after each toggle.
 */
package com.solsalin.christmasgreetingcards.customview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.adapter.ColorGradientAdapter;
import com.solsalin.christmasgreetingcards.adapter.FontAdapter;
import com.solsalin.christmasgreetingcards.adapter.IconAdapter;
import com.solsalin.christmasgreetingcards.data.GradientData;
import com.solsalin.christmasgreetingcards.data.GreetingCardData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Styling panel for the selected TextArtView. An action row edits the text, duplicates the box
 * or closes the panel (through the listener); tabs switch between the sections: fonts (assets
 * Font/), a colour bar for the text or its outline, gradients (asset Gradient.json), alignment
 * and bold/italic/underline, and sliders for opacity, outline width and letter spacing.
 * Controls that move continuously (colour bar, sliders) preview through TextArtView's plain
 * setters and record the value with its "Changed" method when the finger lifts, so each gesture
 * is one undo step; the other controls call the recording methods directly.
 */
public class TextControlPanel extends LinearLayout implements View.OnClickListener {
    /**
     * Each constant indexes both tabs and sections, which initViews fills in the same order;
     * showSection depends on that pairing.
     */
    private static final int SECTION_FONT = 0;
    private static final int SECTION_COLOR = 1;
    private static final int SECTION_GRADIENT = 2;
    private static final int SECTION_STYLE = 3;
    private static final int SECTION_ADJUST = 4;

    private final Activity activity;
    private TextArtView textArtView;
    private OnTextControlPanelListener listener;
    private final ArrayList<String> fonts = new ArrayList<>();
    private List<GradientData.GradientItem> gradients = new ArrayList<>();
    private FontAdapter fontAdapter;
    private IconAdapter alignmentAdapter;
    /**
     * False sends colour bar changes to the text colour, true to the outline colour.
     */
    private boolean outlineTarget;

    private TextView[] tabs;
    private View[] sections;
    private TextView colorTargetText;
    private TextView colorTargetOutline;
    private TextView boldButton;
    private TextView italicButton;
    private TextView underlineButton;
    private SeekBar opacitySeekBar;
    private SeekBar outlineSeekBar;
    private SeekBar spacingSeekBar;

    public interface OnTextControlPanelListener {
        /**
         * Duplicate: the editor adds a copy of this text box.
         */
        void onDuplicateRequested(TextArtView textArtView);

        /**
         * Edit: the box's stored text, for the editor's edit-text dialog.
         */
        void onEditRequested(String text);

        void onPanelClosed();
    }

    public TextControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layout may pass a wrapped context, so the wrapper chain is unwound to the Activity.
        activity = findActivity(context);
        setOrientation(VERTICAL);
        // Passing this as root attaches the layout's children directly under this LinearLayout, so
        // initViews can find them.
        inflate(context, R.layout.text_control_panel, this);
        initViews();
    }

    private static Activity findActivity(Context context) {
        // Stops at the first Activity; if the chain ends in a context that is neither an Activity
        // nor a wrapper, the cast fails with ClassCastException.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    public void setOnTextControlPanelListener(OnTextControlPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the selected text box and shows its current style in the controls.
     */
    public void setTextArtEntity(TextArtView textArtView) {
        this.textArtView = textArtView;
        GreetingCardData.TextArtEntity entity = textArtView.getTextArtEntity();
        // A box with no stored font passes an empty string to the adapter filter.
        fontAdapter.setFilter(entity.getFont() != null ? entity.getFont() : "");
        alignmentAdapter.select(entity.getAlignment());
        // Template text stores an alpha of 255, which means opaque as well.
        opacitySeekBar.setProgress(Math.round(Math.min(1f, entity.getAlpha()) * 100));
        // Setting progress in code reports fromUser as false, which the seek bar listener ignores,
        // so loading a box writes nothing back to it; the width is truncated to a whole step.
        outlineSeekBar.setProgress((int) entity.getBorder_width());
        // Letter spacing in ems times 100, for example 0.12 becomes 12.
        spacingSeekBar.setProgress(Math.round(entity.getLetter_space() * 100));
        updateStyleButtons();
    }

    private void initViews() {
        findViewById(R.id.panelEdit).setOnClickListener(this);
        findViewById(R.id.panelCopy).setOnClickListener(this);
        findViewById(R.id.panelClose).setOnClickListener(this);

        tabs = new TextView[]{findViewById(R.id.tabFont), findViewById(R.id.tabColor), findViewById(R.id.tabGradient),
                findViewById(R.id.tabStyle), findViewById(R.id.tabAdjust)};
        sections = new View[]{findViewById(R.id.panelFonts), findViewById(R.id.panelColorSection),
                findViewById(R.id.panelGradients), findViewById(R.id.panelStyleSection), findViewById(R.id.panelAdjustSection)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // The font section is the one shown first.
        showSection(SECTION_FONT);

        initFonts();
        initColors();
        initGradients();
        initStyles();
        initSeekBars();
    }

    private void initFonts() {
        try {
            // Names are relative to the Font folder and sorted so the list order is stable;
            // onFontSelected indexes this same list with the adapter position.
            String[] names = activity.getAssets().list("Font");
            if (names != null) {
                fonts.addAll(Arrays.asList(names));
                Collections.sort(fonts);
            }
        } catch (IOException e) {
            // On failure the list stays empty and the font section shows no entries.
            e.printStackTrace();
        }
        RecyclerView fontList = findViewById(R.id.panelFonts);
        fontList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        fontAdapter = new FontAdapter(activity, fonts);
        fontAdapter.setFilter("");
        fontAdapter.setListener(new FontAdapter.FontSelectionListener() {
            @Override
            public void onFontSelected(int position) {
                if (textArtView != null) {
                    textArtView.applyFont(fonts.get(position), false);
                }
            }
        });
        fontList.setAdapter(fontAdapter);
    }

    private void initColors() {
        colorTargetText = findViewById(R.id.colorTargetText);
        colorTargetOutline = findViewById(R.id.colorTargetOutline);
        colorTargetText.setOnClickListener(this);
        colorTargetOutline.setOnClickListener(this);
        // The text colour is the default target.
        setOutlineTarget(false);

        ColorSeekBar colorBar = findViewById(R.id.panelColorBar);
        colorBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorSelected(int color) {
                if (textArtView == null) {
                    return;
                }
                if (outlineTarget) {
                    // Called after the last onColorChanged of the gesture, so the recorded colour
                    // matches the final preview.
                    textArtView.setStrokeColorChanged(color);
                } else {
                    textArtView.setTextColorChanged(color);
                }
            }

            @Override
            public void onColorChanged(int position, int value, int color) {
                if (textArtView == null) {
                    return;
                }
                if (outlineTarget) {
                    // Preview only; nothing is recorded until the finger lifts.
                    textArtView.setStrokeColor(color);
                } else {
                    textArtView.setTextColor(color);
                }
            }
        });
    }

    /**
     * A gradient applies its first, middle and last colours from top to bottom.
     */
    private void initGradients() {
        GradientData gradientData = readGradients();
        if (gradientData != null && gradientData.getGradient() != null) {
            // A missing or unreadable asset leaves the empty list, so the gradient section shows
            // nothing.
            gradients = gradientData.getGradient();
        }
        RecyclerView gradientList = findViewById(R.id.panelGradients);
        gradientList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ColorGradientAdapter gradientAdapter = new ColorGradientAdapter(activity, gradients, false);
        gradientAdapter.setColorClickListener(new ColorGradientAdapter.ColorClickListener() {
            @Override
            public void onColorClick(int position) {
                // Colours are strings read with Color.parseColor, which throws
                // IllegalArgumentException on text it cannot parse.
                List<String> colors = gradients.get(position).getColors();
                if (textArtView == null || colors == null || colors.isEmpty()) {
                    return;
                }
                // Example: five colours use indexes 0, 2 and 4; two colours use 0, 1 and 1; one
                // colour is used for all three.
                textArtView.applyGradient(Color.parseColor(colors.get(0)), Color.parseColor(colors.get(colors.size() / 2)),
                        Color.parseColor(colors.get(colors.size() - 1)));
            }
        });
        gradientList.setAdapter(gradientAdapter);
    }

    /**
     * Alignment icons in TextArtView.setAlignment's order: start, centre, end.
     */
    private void initStyles() {
        RecyclerView alignmentList = findViewById(R.id.panelAlignments);
        alignmentList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        alignmentAdapter = new IconAdapter(activity, Arrays.asList(R.drawable.views_ic_align_left,
                R.drawable.views_ic_align_center, R.drawable.views_ic_align_right));
        alignmentAdapter.setListener(new IconAdapter.IconSelectionListener() {
            @Override
            public void onIconSelected(int position) {
                if (textArtView != null) {
                    // The icon position is passed straight through as the alignment index.
                    textArtView.setAlignment(position, false);
                }
            }
        });
        alignmentList.setAdapter(alignmentAdapter);

        boldButton = findViewById(R.id.panelBold);
        italicButton = findViewById(R.id.panelItalic);
        underlineButton = findViewById(R.id.panelUnderline);
        // The underline button is drawn underlined itself as its label.
        underlineButton.setPaintFlags(underlineButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
    }

    private void initSeekBars() {
        opacitySeekBar = findViewById(R.id.panelOpacity);
        opacitySeekBar.setMax(100);
        // Full opacity until a box is loaded.
        opacitySeekBar.setProgress(100);
        outlineSeekBar = findViewById(R.id.panelOutline);
        // Outline width runs from 0 to 20 in whole steps.
        outlineSeekBar.setMax(20);
        spacingSeekBar = findViewById(R.id.panelSpacing);
        // 0 to 50 maps to letter spacing from 0 to 0.5 em.
        spacingSeekBar.setMax(50);

        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores progress set in code, for example by setTextArtEntity, so only user
                // drags preview.
                if (!fromUser || textArtView == null) {
                    return;
                }
                // One listener serves all three bars, told apart by identity; anything not opacity
                // or outline is treated as spacing.
                if (seekBar == opacitySeekBar) {
                    textArtView.setTextAlpha(progress / 100f);
                } else if (seekBar == outlineSeekBar) {
                    textArtView.setStrokeSize(progress);
                } else {
                    textArtView.setLetterSpace(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (textArtView == null) {
                    return;
                }
                // Reads the final progress once; for example opacity at 40 records 0.4 as a single
                // step.
                int progress = seekBar.getProgress();
                if (seekBar == opacitySeekBar) {
                    textArtView.setTextAlphaChanged(progress / 100f);
                } else if (seekBar == outlineSeekBar) {
                    textArtView.setStrokeSizeChanged(progress);
                } else {
                    textArtView.setLetterSpaceChanged(progress / 100f);
                }
            }
        };
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        outlineSeekBar.setOnSeekBarChangeListener(seekBarListener);
        spacingSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tabs are matched by identity first, and the tab index is also the section index.
        for (int i = 0; i < tabs.length; i++) {
            if (view == tabs[i]) {
                showSection(i);
                return;
            }
        }
        if (id == R.id.colorTargetText) {
            setOutlineTarget(false);
        } else if (id == R.id.colorTargetOutline) {
            setOutlineTarget(true);
        } else if (id == R.id.panelClose) {
            if (listener != null) {
                listener.onPanelClosed();
            }
        } else if (textArtView == null) {
            return;
        } else if (id == R.id.panelEdit) {
            if (listener != null) {
                listener.onEditRequested(textArtView.getTexts());
            }
        } else if (id == R.id.panelCopy) {
            if (listener != null) {
                listener.onDuplicateRequested(textArtView);
            }
        } else if (id == R.id.panelBold) {
            // Toggles from the entity's current value, then repaints the buttons from the entity
            // again.
            textArtView.setBold(!textArtView.getTextArtEntity().isBold());
            updateStyleButtons();
        } else if (id == R.id.panelItalic) {
            textArtView.setItalic(!textArtView.getTextArtEntity().isItalic());
            updateStyleButtons();
        } else if (id == R.id.panelUnderline) {
            textArtView.setUnderline(!textArtView.getTextArtEntity().getUnderline());
            updateStyleButtons();
        }
    }

    private void showSection(int section) {
        for (int i = 0; i < sections.length; i++) {
            // Hidden sections are GONE, so they take no space in the panel.
            sections[i].setVisibility(i == section ? VISIBLE : GONE);
            highlight(tabs[i], i == section);
        }
    }

    private void setOutlineTarget(boolean outline) {
        outlineTarget = outline;
        highlight(colorTargetText, !outline);
        highlight(colorTargetOutline, outline);
    }

    private void updateStyleButtons() {
        // Needs a non-null textArtView; it is called only from setTextArtEntity and after the null
        // check in onClick.
        GreetingCardData.TextArtEntity entity = textArtView.getTextArtEntity();
        highlight(boldButton, entity.isBold());
        highlight(italicButton, entity.isItalic());
        highlight(underlineButton, entity.getUnderline());
    }

    private static void highlight(TextView view, boolean on) {
        // On means blue text over a faint blue background (alpha 0x20); off means grey text on a
        // transparent background.
        view.setTextColor(on ? 0xFF1E88E5 : 0xFF555555);
        view.setBackgroundColor(on ? 0x201E88E5 : Color.TRANSPARENT);
    }

    /**
     * Null when the asset cannot be read.
     */
    private GradientData readGradients() {
        // try-with-resources closes the stream on both paths.
        try (InputStream in = activity.getAssets().open("Gradient.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded as UTF-8; a Gson parse error is a runtime exception and is not
            // caught here.
            return new Gson().fromJson(out.toString(StandardCharsets.UTF_8.name()), GradientData.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

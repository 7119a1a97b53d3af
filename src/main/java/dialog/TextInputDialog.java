/*
 * Builds the wording picker once, in onCreate: readWording decodes the asset into categories, the
 * first category's texts fill the texts list, and two RecyclerViews are wired to these lists.
 * Selecting a category tab refills texts in place and refreshes the text list. A tapped row or the
 * Add button both end in submit, which hands the string to the listener when one is set. The
 * dialog never dismisses itself.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.adapter.CategoryTabAdapter;
import com.solsalin.christmasgreetingcards.adapter.TextAdapter;
import com.solsalin.christmasgreetingcards.data.WordingData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The wording picker: category tabs and the texts of the selected category, read from the asset
 * Wording.json, plus a field for a text of one's own. A tapped text, or the typed text (trimmed,
 * when not empty) on Add, goes to the TextListener; closing the dialog is left to the caller.
 * The content is set in onCreate, so the caller can still request window features after
 * construction.
 */
public class TextInputDialog extends Dialog {
    private final Activity activity;
    private TextListener listener;
    /**
     * Starts as an empty list so the isEmpty and get calls below work when the asset is unreadable
     * or has no wording list; it is replaced only by a non-null list from the JSON.
     */
    private List<WordingData.WordingItem> categories = new ArrayList<>();
    /**
     * Final and only ever cleared and refilled, so the click listener's texts.get(position) always
     * indexes the category currently shown.
     */
    private final ArrayList<String> texts = new ArrayList<>();

    public interface TextListener {
        void onTextSubmitted(String text);
    }

    public TextInputDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setOnTextSubmitListener(TextListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_input);

        // Null covers an asset that could not be opened or read; a null wording list covers JSON
        // without that field.
        WordingData wordingData = readWording();
        if (wordingData != null && wordingData.getWording() != null) {
            categories = wordingData.getWording();
        }
        // Only the first category's texts are shown at first; with no categories, or a null array
        // in the first one, the text list opens empty.
        if (!categories.isEmpty() && categories.get(0).getArray() != null) {
            texts.addAll(categories.get(0).getArray());
        }

        final RecyclerView textList = findViewById(R.id.wordingTexts);
        textList.setLayoutManager(new LinearLayoutManager(activity));
        final TextAdapter textAdapter = new TextAdapter(activity, texts);
        textAdapter.setOnTextClickListener(new TextAdapter.OnTextClickListener() {
            @Override
            public void onTextClick(int position) {
                // The position is read against texts at tap time, so after a tab switch it picks
                // from the newly selected category.
                submit(texts.get(position));
            }
        });
        textList.setAdapter(textAdapter);

        RecyclerView categoryList = findViewById(R.id.wordingCategories);
        categoryList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        CategoryTabAdapter categoryAdapter = new CategoryTabAdapter(activity, categories);
        categoryAdapter.setOnCategorySelectListener(new CategoryTabAdapter.OnCategorySelectListener() {
            @Override
            public void onCategorySelect(int position) {
                texts.clear();
                // A category whose array is null leaves the list empty rather than keeping the
                // previous category's texts.
                if (categories.get(position).getArray() != null) {
                    texts.addAll(categories.get(position).getArray());
                }
                // The adapter is told after the list is refilled, and the list jumps back to the
                // top because the old scroll offset belongs to the previous category.
                textAdapter.notifyDataSetChanged();
                textList.scrollToPosition(0);
            }
        });
        categoryList.setAdapter(categoryAdapter);

        final EditText input = findViewById(R.id.wordingInput);
        findViewById(R.id.wordingSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so nothing is submitted and
                // the field keeps what was typed.
                String text = input.getText().toString().trim();
                if (!text.isEmpty()) {
                    // The field is cleared before the listener runs, so the listener sees an empty
                    // field whatever it does next.
                    input.setText("");
                    submit(text);
                }
            }
        });
    }

    private void submit(String text) {
        // With no listener set, taps and Add do nothing visible apart from clearing the field.
        if (listener != null) {
            listener.onTextSubmitted(text);
        }
    }

    /**
     * Null when the asset cannot be read.
     */
    private WordingData readWording() {
        // try-with-resources closes the asset stream on both the success and the IOException path.
        try (InputStream in = activity.getAssets().open("Wording.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of stream; each chunk of up to 8192 bytes is appended,
            // so the whole file ends up in memory before parsing.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded as UTF-8 before Gson maps them onto WordingData.
            return new Gson().fromJson(out.toString(StandardCharsets.UTF_8.name()), WordingData.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

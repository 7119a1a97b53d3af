/*
 * Shows the device's images in a grid and builds an ordered selection to send back to the caller.
 * onCreate reads the limit and any earlier picks, wires the done button and the grid, then either
 * loads images at once or waits for onRequestPermissionsResult to do it. loadImages builds a fresh
 * list on a worker thread and swaps it into images on the main thread. Taps go from ImageHolder
 * through toggle, which edits selectedImages; the adapter then numbers each cell by its place in
 * that list. Picks are matched by file path, not by object, so images passed in by the caller line
 * up with rows loaded from MediaStore.
 */
package com.solsalin.christmasgreetingcards.imagepicker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsalin.christmasgreetingcards.R;

import java.io.File;
import java.util.ArrayList;

import app.model.Image;

/**
 * Gallery picker used below Android 13: lists the device's images from MediaStore (newest first)
 * in a grid, lets the user pick up to the "limit" extra (default 9), and returns RESULT_OK with
 * the picks, in the order they were picked, as the Parcelable list extra "selectedImages". Images
 * passed in the same extra start out picked. It asks for the read permission itself; a refusal
 * or back returns RESULT_CANCELED.
 */
public class ImagePickerActivity extends AppCompatActivity {
    /**
     * onRequestPermissionsResult ignores any result that carries a different request code.
     */
    private static final int PERMISSION_REQUEST = 10;
    /**
     * Used by both the GridLayoutManager and the cell height in onCreateViewHolder, so the cells
     * stay square.
     */
    private static final int COLUMNS = 3;

    private final ArrayList<Image> images = new ArrayList<>();
    /**
     * Pick order matters: it sets the numbers shown on the cells and the order of the returned
     * list.
     */
    private final ArrayList<Image> selectedImages = new ArrayList<>();
    /**
     * toggle accepts a new pick only while the count is below this value. A limit of 0 refuses
     * every pick. If more images were passed in than the limit allows, they can still be unpicked
     * but no new ones added.
     */
    private int limit;
    private Button doneButton;
    private TextView emptyText;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        limit = getIntent().getIntExtra("limit", 9);
        // These stay picked only for display and return. They show a number only if a loaded row
        // has the same path.
        ArrayList<Image> preselected = getIntent().getParcelableArrayListExtra("selectedImages");
        if (preselected != null) {
            selectedImages.addAll(preselected);
        }

        Toolbar toolbar = findViewById(R.id.pickerToolbar);
        String title = getIntent().getStringExtra("imageTitle");
        toolbar.setTitle(title != null ? title : getString(R.string.choose_image));

        emptyText = findViewById(R.id.pickerEmpty);
        doneButton = findViewById(R.id.pickerDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The button is disabled while nothing is picked, so a RESULT_OK from here always
                // carries at least one image.
                data.putParcelableArrayListExtra("selectedImages", selectedImages);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Runs before the images load, so the label already counts any images passed in, for
        // example 2 of 9.
        updateDoneButton();

        RecyclerView recyclerView = findViewById(R.id.pickerRecycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        adapter = new ImageAdapter();
        recyclerView.setAdapter(adapter);

        // API 33 and above ask for READ_MEDIA_IMAGES; older versions ask for
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // The grid stays empty until the answer reaches onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        // An empty grantResults array, from an interrupted request, is treated as a refusal and
        // cancels the picker.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Queries MediaStore off the main thread and shows the result on it. Rows without a file path
     * are skipped.
     */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Image> found = new ArrayList<>();
                // The DATA column supplies the file path used to load the thumbnail and to match
                // picks.
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    try {
                        int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(pathColumn);
                            if (path != null) {
                                // A missing id column gives 0. A missing name column falls back to
                                // the file name from the path: "/sdcard/DCIM/a.jpg" gives "a.jpg".
                                found.add(new Image(idColumn >= 0 ? cursor.getLong(idColumn) : 0,
                                        nameColumn >= 0 ? cursor.getString(nameColumn) : new File(path).getName(), path));
                            }
                        }
                    } finally {
                        // Closes the cursor even when reading a row throws.
                        cursor.close();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced only on the main thread, so the adapter never reads
                        // it while it is being filled.
                        images.clear();
                        images.addAll(found);
                        adapter.notifyDataSetChanged();
                        // The empty text also shows when the query returned a null cursor.
                        emptyText.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the image's 0-based place in pick order, or -1 when it is not picked.
     */
    private int indexOfSelected(Image image) {
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).getPath().equals(image.getPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A tap picks an image, or unpicks it when already picked; a pick beyond the limit is refused
     * with a toast.
     */
    private void toggle(int position) {
        Image image = images.get(position);
        int index = indexOfSelected(image);
        if (index >= 0) {
            // Later picks move down by one. Removing pick 1 of 3 turns the old 2 and 3 into 1 and
            // 2, which is why every cell is refreshed.
            selectedImages.remove(index);
            // The numbers shown on the other picks may have changed.
            adapter.notifyDataSetChanged();
        } else if (selectedImages.size() < limit) {
            selectedImages.add(image);
            // Only this cell changes, because the new pick takes the last number and no other
            // number shifts.
            adapter.notifyItemChanged(position);
        } else {
            Toast.makeText(this, getString(R.string.picker_limit, limit), Toast.LENGTH_SHORT).show();
        }
        updateDoneButton();
    }

    private void updateDoneButton() {
        // The label is formatted with the current count and the limit.
        doneButton.setText(getString(R.string.picker_done, selectedImages.size(), limit));
        doneButton.setEnabled(!selectedImages.isEmpty());
    }

    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent, without attaching, gives the view the layout params
            // whose height is set next.
            View view = LayoutInflater.from(ImagePickerActivity.this).inflate(R.layout.item_image_picker, parent, false);
            // Square cells, one third of the grid's width each.
            view.getLayoutParams().height = parent.getWidth() / COLUMNS;
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            Image image = images.get(position);
            ImageLoader.getInstance().displayImage("file://" + image.getPath(), holder.image);
            int index = indexOfSelected(image);
            if (index >= 0) {
                // The badge shows the 1-based pick number.
                holder.check.setText(String.valueOf(index + 1));
                holder.check.setVisibility(View.VISIBLE);
            } else {
                // The badge must be hidden explicitly, because recycled holders may still show it
                // from an earlier image.
                holder.check.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView check;

            ImageHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.pickerImage);
                check = itemView.findViewById(R.id.pickerCheck);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position can be NO_POSITION while a layout is pending, for example
                        // just after notifyDataSetChanged. Such taps are ignored.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            toggle(position);
                        }
                    }
                });
            }
        }
    }
}

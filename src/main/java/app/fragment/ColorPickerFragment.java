/*
 * Shows a color picker above a horizontal row of eight aspect-ratio icons. Tapping an icon opens
 * ActivityEdit with "IMAGE" set to "COLOR", the tapped position as "RATIO", and the picker's color
 * as "COLORCODE". onCreateView sets the recycler's layout manager first and then calls setupIcons,
 * which attaches the adapter. setupIcons also collects the file names in the "Ratio" asset folder
 * into iconPaths and logs each one.
 */
package app.fragment;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsalin.christmasgreetingcards.ActivityEdit;
import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.adapter.DrawableAdapter;
import com.solsalin.christmasgreetingcards.customview.ColorPicker;

import java.util.ArrayList;

public class ColorPickerFragment extends Fragment
{
    private View rootView;
    private ColorPicker colorPicker;
    private RecyclerView recyclerView;
    private ArrayList<String> iconPaths;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.color_picker_fragment_layout, container, false);
        // A fresh list for each created view, so a rebuilt view does not append the asset paths a
        // second time.
        iconPaths = new ArrayList<>();

        colorPicker = rootView.findViewById(R.id.colorPicker);
        recyclerView = rootView.findViewById(R.id.recyclerRatio);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Horizontal, so the ratio icons scroll sideways in one row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        setupIcons();
        return  rootView;
    }

    private void setupIcons()
    {
        AssetManager assetManager = getActivity().getAssets();
        try
        {
            // AssetManager.list returns names relative to the folder, so the prefix added below
            // turns a file x.png into the asset path Ratio/x.png.
            String[] files = assetManager.list("Ratio");
            for(int i = 0; i < files.length; i++)
            {
                iconPaths.add("Ratio/" + files[i].toString());
                Log.d("ICON RATIO", files[i].toString());
            }
        }
        catch (Exception e)
        {
            // A listing failure is only logged; the icon row below is still built from resources.
            e.printStackTrace();
        }

        ArrayList<Drawable> drawables = new ArrayList<>();
        // List order fixes the index sent as "RATIO": 0 is 1:1, 1 is 16:9, and so on up to 7 for
        // 2:1. Reordering these lines changes what each index means to ActivityEdit.
        drawables.add(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ratio_1_1));
        drawables.add(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ratio_16_9));
        drawables.add(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ratio_9_16));
        drawables.add(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ratio_4_3));
        drawables.add(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ratio_3_4));
        drawables.add(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ratio_3_2));
        drawables.add(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ratio_2_3));
        drawables.add(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ratio_2_1));

        DrawableAdapter adapter = new DrawableAdapter(getActivity(), drawables);
        // Opening the editor with the picked ratio index and the current color
        adapter.setListener(new DrawableAdapter.DrawableSelectionListener()
        {
            @Override
            public void onDrawableSelected(int position)
            {
                // The position is the index in the drawables list above.
                Intent intent = new Intent(getActivity(), ActivityEdit.class);
                intent.putExtra("IMAGE", "COLOR");
                intent.putExtra("RATIO", position);
                // The color is read at tap time, so the latest pick is the one sent.
                intent.putExtra("COLORCODE", colorPicker.getColor());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }
}

/*
 * Loads template categories from JSON stored in the "TemplateData13" preference, which Gson parses
 * into CategoryData. onCreateView must set prefs and recyclerView before calling loadTemplates,
 * which reads both. Categories with neither an "en" name nor a name in the device language are
 * removed. If more than one category remains, a vertical category list is shown; if exactly one
 * remains, that category's templates appear in a spaced grid. When the preference holds no text or
 * cannot be parsed, no adapter is attached.
 */
package app.fragment;

import app.support.GridSpacingItemDecoration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.AppUtils;

import com.google.gson.Gson;
import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.adapter.CategoryAdapter;
import com.solsalin.christmasgreetingcards.adapter.TemplateAdapter;
import com.solsalin.christmasgreetingcards.data.CategoryData;

import java.util.Locale;

public class TemplateFragment extends Fragment
{
    private RecyclerView recyclerView;
    private AppUtils prefs;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.categories_fragment_layout, container, false);
        prefs = new AppUtils(getActivity());
        recyclerView = view.findViewById(R.id.recycler);

        loadTemplates();

        return view;
    }

    private void loadTemplates()
    {
        // The preference is the only source here; without text in it the method does nothing.
        if(!prefs.getStringPref("TemplateData13").equals(""))
        {
            // Stays null when parsing throws, which skips both blocks below.
            CategoryData categoryData = null;

            try
            {
                categoryData = new Gson().fromJson(prefs.getStringPref("TemplateData13"), CategoryData.class);
            }
            catch (Exception e)
            {
                // A parse error is only logged; the recycler is left without an adapter.
                e.printStackTrace();
            }

            if(categoryData != null)
            {
                if(categoryData.getCategory() != null)
                {
                    // Drop categories that have neither an English nor a device-language name
                    for(int i = 0; i < categoryData.getCategory().size(); i++)
                    {
                        // The device language comes from Locale.getDefault().getLanguage(). For
                        // example, on a device set to "es", a category keyed only "fr" is removed.
                        if(!categoryData.getCategory().get(i).getName().containsKey("en") && !categoryData.getCategory().get(i).getName().containsKey(Locale.getDefault().getLanguage()))
                        {
                            categoryData.getCategory().remove(i);
                            // Stepping back rechecks the element that shifted into slot i.
                            // Removing index 0 of 3 moves the old index 1 to 0, and i goes to -1
                            // and then back to 0.
                            i--;
                        }
                    }
                }
            }

            if(categoryData != null)
            {
                if(categoryData.getCategory() != null)
                {
                    for(int i = 0; i < categoryData.getCategory().size(); i++)
                    {
                        if(!categoryData.getCategory().get(i).getName().containsKey("en") && !categoryData.getCategory().get(i).getName().containsKey(Locale.getDefault().getLanguage()))
                        {
                            categoryData.getCategory().remove(i);
                            i--;
                        }
                    }
                }

                // The number of categories left after filtering picks the layout; with none,
                // neither branch runs.
                if(categoryData.getCategory() != null && categoryData.getCategory().size() > 1)
                {
                    CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity(), categoryData.getCategory());
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(categoryAdapter);

                    recyclerView.setVisibility(View.VISIBLE);
                }
                else if(categoryData.getCategory() != null && categoryData.getCategory().size() == 1)
                {
                    // The single category's templates fill the grid.
                    TemplateAdapter templateAdapter = new TemplateAdapter(getActivity(), categoryData.getCategory().get(0), false);
                    // GridLayoutManager extends LinearLayoutManager. Its column count is the
                    // category's getGrid value, so 3 lays the templates out three to a row.
                    LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), categoryData.getCategory().get(0).getGrid());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    // The gap between grid cells comes from the item_offset dimension.
                    GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.item_offset));
                    recyclerView.addItemDecoration(decoration);
                    recyclerView.setAdapter(templateAdapter);
                }
            }
        }
    }
}

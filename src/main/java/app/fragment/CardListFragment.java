/*
 * Builds the screen's card list from JSON that Gson parses into CardsData. The stored
 * "CardsData13" preference is used first, and the bundled "Cards.json" asset is used when that
 * preference holds no text or fails to parse. onCreateView must set prefs and recyclerView before
 * it calls loadCards, because loading reads both. Cards with neither an "en" name nor a name in
 * the device language are removed. If more than one card remains, a vertical category list is
 * shown; if exactly one remains, that card's items are shown in a spaced grid.
 */
package app.fragment;

import app.support.GridSpacingItemDecoration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.share.ShareHelper;
import app.support.AppUtils;

import com.google.gson.Gson;
import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.adapter.CardsAdapter;
import com.solsalin.christmasgreetingcards.adapter.CategoriesAdapter;
import com.solsalin.christmasgreetingcards.data.CardsData;

import java.util.Locale;

public class CardListFragment extends Fragment
{
    private RecyclerView recyclerView;
    private AppUtils prefs;
    private RelativeLayout emptyLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.categories_fragment_layout, container, false);
        prefs = new AppUtils(getActivity());

        recyclerView = view.findViewById(R.id.recycler);
        emptyLayout = view.findViewById(R.id.emptyLayout);

        loadCards();

        return view;
    }

    private void loadCards()
    {
        // Stays null if every source it tries fails to read or parse; in that case nothing below
        // touches the recycler.
        CardsData cardsData = null;
        // The stored copy takes priority over the asset whenever the preference holds any text.
        if(!prefs.getStringPref("CardsData13").equals(""))
        {
            try
            {
                // Malformed JSON makes Gson throw, and the catch below then retries with the
                // asset.
                cardsData = new Gson().fromJson(prefs.getStringPref("CardsData13"), CardsData.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Stored data could not be parsed, fall back to the bundled asset
                try
                {
                    String jsonData = new ShareHelper(getActivity()).readAssetText("Cards.json");
                    cardsData = new Gson().fromJson(jsonData, CardsData.class);
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        }
        else
        {
            try
            {
                // No stored text, so the bundled asset is the only source.
                String jsonData = new ShareHelper(getActivity()).readAssetText("Cards.json");
                cardsData = new Gson().fromJson(jsonData, CardsData.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if(cardsData != null)
        {
            if(cardsData.getCards() != null)
            {
                // Drop cards that have neither an English nor a device-language name
                for(int i = 0; i < cardsData.getCards().size(); i++)
                {
                    // The device language comes from Locale.getDefault().getLanguage(), for
                    // example "de" on a German device. On that device, a card whose names are
                    // keyed only "fr" is removed.
                    if(!cardsData.getCards().get(i).getName().containsKey("en") && !cardsData.getCards().get(i).getName().containsKey(Locale.getDefault().getLanguage()))
                    {
                        cardsData.getCards().remove(i);
                        // Stepping back keeps the index on the element that slid into the removed
                        // slot. For example, removing index 2 of 5 moves the old index 3 to 2; i
                        // drops to 1 and the loop brings it back to 2.
                        i--;
                    }
                }
            }

            // The count after filtering picks the layout; with zero cards neither branch runs.
            if(cardsData.getCards() != null && cardsData.getCards().size() > 1)
            {
                CategoriesAdapter categoryAdapter = new CategoriesAdapter(getActivity(), cardsData.getCards());
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(categoryAdapter);

                recyclerView.setVisibility(View.VISIBLE);
            }
            else if(cardsData.getCards() != null && cardsData.getCards().size() == 1)
            {
                CardsAdapter cardsAdapter = new CardsAdapter(getActivity(), cardsData.getCards().get(0), false);
                // GridLayoutManager extends LinearLayoutManager, so it fits this variable. The
                // column count is the card's getGrid value, so 2 gives two columns.
                LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), cardsData.getCards().get(0).getGrid());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                // The gap between grid cells is read from the item_offset dimension.
                GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.item_offset));
                recyclerView.addItemDecoration(decoration);
                recyclerView.setAdapter(cardsAdapter);
            }
        }
    }
}

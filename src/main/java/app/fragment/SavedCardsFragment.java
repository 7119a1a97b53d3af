package app.fragment;

import app.support.GridSpacingItemDecoration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.AppUtils;

import com.solsalin.christmasgreetingcards.ActivityEdit;
import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.adapter.ThumbnailAdapter;
import com.solsalin.christmasgreetingcards.customview.CTextView;
import com.solsalin.christmasgreetingcards.data.CardListStore;
import com.solsalin.christmasgreetingcards.data.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lists saved cards in a 3-column grid; reading the stored list and deleting a card's files run on
 * one background thread, while the list itself changes on the main thread, where the adapter reads
 * it.
 */
public class SavedCardsFragment extends Fragment
{
    private View rootView;
    private ThumbnailAdapter adapter;

    private CTextView emptyText;
    private RecyclerView recyclerView;

    private boolean reopenOnResume;
    private ArrayList savedCards = new ArrayList<>();

    private ExecutorService executor;
    private AtomicBoolean alive;
    private ProgressDialog deleteDialog;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.saved_cards_fragment_layout, container, false);

        emptyText = rootView.findViewById(R.id.emptyText);
        recyclerView = rootView.findViewById(R.id.recyclerSaved);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        int spacingInPixel = getResources().getDimensionPixelSize(R.dimen.item_offset_2);
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(spacingInPixel);
        recyclerView.addItemDecoration(decoration);

        // A single-thread executor runs loads and deletes in the order they are queued; a view
        // made again before onDestroy keeps the running one.
        if(executor == null || executor.isShutdown())
            executor = Executors.newSingleThreadExecutor();
        alive = new AtomicBoolean(true);
        loadSavedCards();

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // alive is cleared before shutdown so later calls to loadSavedCards or deleteCard return
        // without queuing work.
        alive.set(false);
        executor.shutdownNow();
        // A delete dropped by shutdownNow never reaches its own dismiss.
        if(deleteDialog != null)
        {
            deleteDialog.dismiss();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Set after opening a card from onOpenClick, so the list is read again when the user
        // comes back.
        if(reopenOnResume)
        {
            reopenOnResume = false;
            loadSavedCards();
        }

        if(adapter != null)
        {
            // Redraws rows even without a reload, since the editor may have changed the items in
            // place.
            adapter.notifyDataSetChanged();
        }
    }

    private void loadSavedCards()
    {
        if(!alive.get()){
            return;
        }

        // Reading the stored list off the main thread, then showing it on the main thread; the
        // context is taken now, as the fragment may be detached by the time the task runs.
        Context context = requireContext().getApplicationContext();
        executor.execute(() -> {
            // savedCards is replaced from the background thread and read on the main thread in
            // showCards.
            savedCards = CardListStore.getInstance(context, "CardList").getCardList();
            mainHandler.post(() -> {
                showCards();
            });
        });
    }

    private void showCards()
    {
        // When the list is empty the visibility of emptyText and recyclerView is left as the
        // layout defines it.
        if(savedCards.size() > 0)
        {
            emptyText.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // A new adapter is made on every load, so the listener always indexes the current
        // savedCards.
        adapter = new ThumbnailAdapter(getActivity(), savedCards);
        adapter.setThumbnailActionListener(new ThumbnailAdapter.ThumbnailActionListener()
        {
            @Override
            public void onThumbnailClick(int position)
            {
                Intent intent = new Intent(getActivity(), ActivityEdit.class);
                intent.putExtra("IMAGE", "SAVEDCARDS");
                intent.putExtra("CARD_ID", ((PhotoItem)savedCards.get(position)).getCardId());
                intent.putExtra("ListName", "CardList");
                startActivity(intent);
            }

            @Override
            public void onDeleteClick(int position)
            {
                confirmDelete(position);
            }

            @Override
            public void onOpenClick(int position)
            {
                Intent intent = new Intent(getActivity(), ActivityEdit.class);
                intent.putExtra("IMAGE", "SAVEDCARDS");
                intent.putExtra("CARD_ID", ((PhotoItem)savedCards.get(position)).getCardId());
                intent.putExtra("ListName", "CardList");
                startActivity(intent);
                reopenOnResume = true;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void deleteCard(int index)
    {
        if(!alive.get()){
            return;
        }

        deleteDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.delete));
        Context context = requireContext().getApplicationContext();

        executor.execute(() -> {
            // The card's folder under files/Saved_Cards is named by its card ID; the ID is read
            // from savedCards before the store entry is removed.
            File file = new File(context.getFilesDir() + File.separator + "Saved_Cards" + File.separator + ((PhotoItem)savedCards.get(index)).getCardId());
            AppUtils appUtils = new AppUtils(context);
            Log.e("TAG", "deleted: "+appUtils.deleteRecursive(file));

            mainHandler.post(() ->
            {
                // The entry is removed here, on the main thread, where the adapter reads the same
                // list, and the adapter is notified right after.
                CardListStore.getInstance(context, "CardList").removeCardById(((PhotoItem)savedCards.get(index)).getCardId());
                CardListStore.getInstance(context, "CardList").saveCardList();

                if(adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }

                if(savedCards.isEmpty())
                {
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // The dialog is dismissed only after the UI update, on the main thread.
                deleteDialog.dismiss();
            });
        });
    }

    private void confirmDelete(int index)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.sure));
        // Deletion runs only after the user confirms; Cancel just closes the dialog.
        builder.setPositiveButton(getResources().getString(R.string.delete), (dialogInterface, i) -> deleteCard(index));
        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

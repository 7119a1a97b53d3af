package com.solsalin.christmasgreetingcards.data;

import android.content.Context;

import app.support.FileCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A named list of saved cards ("CardList", "BrandTemplatesList"), kept through FileCache in
 * <external files>/aisPreferece/<name>.txt. There is one store per name, and getCardList always
 * returns the same live list, loaded on first use, so a screen showing it sees additions and
 * removals. Every method is synchronised: the editor saves from a worker thread.
 */
public class CardListStore {

    /**
     * Keyed by list name only, so the first caller's context is the one the store keeps. Guarded
     * by the lock of getInstance.
     */
    private static final HashMap<String, CardListStore> stores = new HashMap<>();

    private final Context context;
    private final String listName;
    private ArrayList<PhotoItem> cardList;

    private CardListStore(Context context, String listName) {
        this.context = context;
        this.listName = listName;
    }

    public static synchronized CardListStore getInstance(Context context, String listName) {
        CardListStore store = stores.get(listName);
        if (store == null) {
            // The store lives as long as the process, so it holds the application context, never
            // the caller's Activity.
            store = new CardListStore(context.getApplicationContext(), listName);
            stores.put(listName, store);
        }
        return store;
    }

    /**
     * The live list, newest card first; empty when nothing was saved under this name yet.
     */
    @SuppressWarnings("unchecked")
    public synchronized ArrayList<PhotoItem> getCardList() {
        if (cardList == null) {
            // Anything but an ArrayList, including no file yet, starts an empty list. The elements
            // are not checked, so the file must hold PhotoItems.
            Object saved = FileCache.getInstance(context).loadObject(listName, ArrayList.class);
            if (saved instanceof ArrayList) {
                cardList = (ArrayList<PhotoItem>) saved;
            } else {
                cardList = new ArrayList<>();
            }
        }
        return cardList;
    }

    /**
     * Puts the card first, replacing a card with the same id (two saves in one second share an
     * id and a folder).
     */
    public synchronized void addCard(PhotoItem item) {
        // Removing first keeps ids unique in the list.
        removeCardById(item.getCardId());
        getCardList().add(0, item);
    }

    /**
     * The card with this id, or null.
     */
    public synchronized PhotoItem getCardById(String cardId) {
        for (PhotoItem item : getCardList()) {
            // A null cardId matches nothing and gives null.
            if (item.getCardId().equals(cardId)) {
                return item;
            }
        }
        return null;
    }

    public synchronized void removeCardById(String cardId) {
        ArrayList<PhotoItem> list = getCardList();
        // Walks backwards so a removal does not skip the next entry. It removes every match, not
        // just the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getCardId().equals(cardId)) {
                list.remove(i);
            }
        }
    }

    /**
     * Writes the list to its file.
     */
    public synchronized void saveCardList() {
        // addCard and removeCardById change the list only in memory until this runs.
        FileCache.getInstance(context).saveObject(listName, getCardList());
    }
}

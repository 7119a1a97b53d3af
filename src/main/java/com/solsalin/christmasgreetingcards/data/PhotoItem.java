package com.solsalin.christmasgreetingcards.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One saved card, kept in a CardListStore. cardId (yyyyMMdd_HHmmss) also names its folder
 * files/Saved_Cards/<cardId>; thumbBitmap is the absolute path of the saved PNG, cardBitmap the
 * image-loader URI of the background, and the three lists its stickers, texts and photo slots.
 */
public class PhotoItem implements Serializable {
    /**
     * Saved card lists are read back with this value. A different one makes them fail to load.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every part of the pattern has a fixed width and runs from year to second, so sorting ids as
     * text sorts them by time.
     */
    private String cardId;
    private String thumbBitmap;
    private String cardBitmap;
    private ArrayList<GreetingCardData.ClipArtEntity> clipartList;
    private ArrayList<GreetingCardData.TextArtEntity> textartList;
    private ArrayList<ImageBean> childViewList;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getThumbBitmap() {
        return thumbBitmap;
    }

    public void setThumbBitmap(String thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }

    public String getCardBitmap() {
        return cardBitmap;
    }

    public void setCardBitmap(String cardBitmap) {
        this.cardBitmap = cardBitmap;
    }

    /**
     * Returns the stored list itself, null until set, so changes to it go into the saved card.
     */
    public List<GreetingCardData.ClipArtEntity> getClipartList() {
        return clipartList;
    }

    /**
     * The setters take ArrayList, which is Serializable, because the whole item is written out
     * with its card list.
     */
    public void setClipartList(ArrayList<GreetingCardData.ClipArtEntity> clipartList) {
        this.clipartList = clipartList;
    }

    public List<GreetingCardData.TextArtEntity> getTextartList() {
        return textartList;
    }

    public void setTextartList(ArrayList<GreetingCardData.TextArtEntity> textartList) {
        this.textartList = textartList;
    }

    public List<ImageBean> getChildViewList() {
        return childViewList;
    }

    public void setChildViewList(ArrayList<ImageBean> childViewList) {
        this.childViewList = childViewList;
    }
}

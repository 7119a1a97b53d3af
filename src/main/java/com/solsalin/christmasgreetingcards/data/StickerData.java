/*
 * Holds a list of sticker groups, each with a name, a thumbnail string and a list of strings. It
 * has the same shape as WordingData's items plus the thumbnail, but has no @SerializedName
 * annotations, so any JSON keys follow the field names.
 */
package com.solsalin.christmasgreetingcards.data;

import java.util.List;

public class StickerData {

    private List<StickerItem> sticker;

    public List<StickerItem> getSticker() {
        return sticker;
    }

    public void setSticker(List<StickerItem> sticker) {
        this.sticker = sticker;
    }

    public static class StickerItem {
        private List<String> array;
        private String name;
        private String thumb;

        public List<String> getArray() {
            return array;
        }

        public String getName() {
            return name;
        }

        public String getThumb() {
            return thumb;
        }

        public void setArray(List<String> array) {
            this.array = array;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}

/*
 * Holds a list of named wording groups, each with a list of strings. The @SerializedName
 * annotations fix the JSON keys to "wording", "array" and "name", so the Java fields can be
 * renamed without breaking parsing. A missing key leaves its list or name null.
 */
package com.solsalin.christmasgreetingcards.data;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class WordingData {

    @SerializedName("wording")
    private List<WordingItem> wording;

    public List<WordingItem> getWording() {
        return wording;
    }

    public void setWording(List<WordingItem> wording) {
        this.wording = wording;
    }

    public static class WordingItem {
        @SerializedName("array")
        private List<String> array;
        @SerializedName("name")
        private String name;

        public List<String> getArray() {
            return array;
        }

        public String getName() {
            return name;
        }

        public void setArray(List<String> array) {
            this.array = array;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}

/*
 * Models category data in the shape Gson reads: a top-level category list whose items carry grid
 * values, a width and height, a string-to-string name map and a list of templates. Each template
 * holds id, thumbnail, card and ad strings plus an ad flag. Field names, or the @SerializedName
 * key where one is given, are the JSON keys Gson matches. Keys missing from the input leave
 * objects null and numbers zero or false. The getters return the stored objects themselves, so
 * edits to a returned list or map change this data.
 */
package com.solsalin.christmasgreetingcards.data;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;
import java.util.List;

public class CategoryData {

    private List<CategoryItem> category;

    public List<CategoryItem> getCategory() {
        return category;
    }

    public void setCategory(List<CategoryItem> category) {
        this.category = category;
    }

    public static class CategoryItem {
        private int grid;
        /**
         * Unlike grid, height and width, which are whole numbers, this is a double, so it can hold
         * a fractional value.
         */
        private double grid_hor;
        private int height;
        /**
         * The annotation pins the JSON key to "name", so renaming this field keeps the mapping
         * intact.
         */
        @SerializedName("name")
        private HashMap<String, String> name;
        private List<TemplateItem> templates;
        private int width;

        public int getGrid() {
            return grid;
        }

        public double getGrid_hor() {
            return grid_hor;
        }

        public int getHeight() {
            return height;
        }

        public HashMap<String, String> getName() {
            return name;
        }

        public List<TemplateItem> getTemplates() {
            return templates;
        }

        public int getWidth() {
            return width;
        }

        public void setGrid(int grid) {
            this.grid = grid;
        }

        public void setGrid_hor(double grid_hor) {
            this.grid_hor = grid_hor;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setName(HashMap<String, String> name) {
            this.name = name;
        }

        public void setTemplates(List<TemplateItem> templates) {
            this.templates = templates;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public static class TemplateItem {
            private boolean ad;
            private String adurl;
            private String cardurl;
            private String id;
            private String thumb;

            public String getAdurl() {
                return adurl;
            }

            public String getCardurl() {
                return cardurl;
            }

            public String getId() {
                return id;
            }

            public String getThumb() {
                return thumb;
            }

            /**
             * The boolean getter uses the is-prefix form, and a template whose input lacks the key
             * reads as false.
             */
            public boolean isAd() {
                return ad;
            }

            public void setAd(boolean ad) {
                this.ad = ad;
            }

            public void setAdurl(String adurl) {
                this.adurl = adurl;
            }

            public void setCardurl(String cardurl) {
                this.cardurl = cardurl;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }
        }
    }
}

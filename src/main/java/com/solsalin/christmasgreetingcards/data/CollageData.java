/*
 * Holds a collage description read by Gson from JSON: the "Collage" key maps to a list of layouts,
 * and each layout pairs a "Size" number with a list of lists of cells. Each cell carries an id, a
 * parentId, width, height, weight, weightSum, orientation, a margin list and a cMask flag. The
 * @SerializedName strings, not the Java field names, decide which JSON keys are read, so changing
 * an annotation string breaks parsing of existing data. Getters return the stored lists themselves
 * and setters keep the reference they are given, so callers share these lists rather than getting
 * copies.
 */
package com.solsalin.christmasgreetingcards.data;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CollageData {

    /**
     * Stays null when the JSON has no "Collage" key, so iterating the result of getCollage without
     * a check can throw.
     */
    @SerializedName("Collage")
    private List<CollageLayout> Collage;

    public List<CollageLayout> getCollage() {
        return Collage;
    }

    public void setCollage(List<CollageLayout> Collage) {
        this.Collage = Collage;
    }

    public static class CollageLayout {

        /**
         * Gson builds both levels from nested JSON arrays: the outer list holds inner lists, and
         * each inner list holds cells.
         */
        @SerializedName("Array")
        private List<List<CollageCell>> Array;

        /**
         * Primitive int, so a missing "Size" key reads as 0 rather than null.
         */
        @SerializedName("Size")
        private int Size;

        public List<List<CollageCell>> getArray() {
            return this.Array;
        }

        public int getSize() {
            return this.Size;
        }

        public void setArray(List<List<CollageCell>> Array) {
            this.Array = Array;
        }

        public void setSize(int Size) {
            this.Size = Size;
        }

        /**
         * Declared static so a cell holds no link to an enclosing layout object.
         */
        public static class CollageCell {

            @SerializedName("cMask")
            private boolean cMask;

            @SerializedName("height")
            private int height;

            @SerializedName("id")
            private int id;

            /**
             * Boxed Double elements, so a JSON null inside the array becomes a null element, and
             * unboxing it throws.
             */
            @SerializedName("margin")
            private List<Double> margin;

            @SerializedName("orientation")
            private int orientation;

            @SerializedName("parentId")
            private int parentId;

            /**
             * Like every int field here, a missing key leaves weight and weightSum at 0.
             */
            @SerializedName("weight")
            private int weight;

            @SerializedName("weightSum")
            private int weightSum;

            @SerializedName("width")
            private int width;

            public int getHeight() {
                return this.height;
            }

            public int getId() {
                return this.id;
            }

            public List<Double> getMargin() {
                return this.margin;
            }

            public int getOrientation() {
                return this.orientation;
            }

            public int getParentId() {
                return this.parentId;
            }

            public int getWeight() {
                return this.weight;
            }

            public int getWeightSum() {
                return this.weightSum;
            }

            public int getWidth() {
                return this.width;
            }

            /**
             * Uses the "is" prefix because the field is a boolean, and it reads false when "cMask"
             * is absent from the JSON.
             */
            public boolean isCMask() {
                return this.cMask;
            }

            public void setCMask(boolean cMask) {
                this.cMask = cMask;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setMargin(List<Double> margin) {
                this.margin = margin;
            }

            public void setOrientation(int orientation) {
                this.orientation = orientation;
            }

            public void setParentId(int parentId) {
                this.parentId = parentId;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }

            public void setWeightSum(int weightSum) {
                this.weightSum = weightSum;
            }

            public void setWidth(int width) {
                this.width = width;
            }
        }
    }
}

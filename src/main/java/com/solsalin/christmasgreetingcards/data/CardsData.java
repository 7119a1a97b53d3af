package com.solsalin.christmasgreetingcards.data;

import java.util.HashMap;
import java.util.List;

/**
 * Root of the card list (Cards.json, or the cached "CardsData13" preference). Keys are the field
 * names. getCards hands out the list itself, so callers may drop entries from it.
 */
public class CardsData {

    /**
     * Each key is read by its field name, so renaming a field here changes which key fills it.
     */
    private List<CardCategory> cards;

    public List<CardCategory> getCards() {
        return cards;
    }

    /**
     * One category of cards. name maps a language code to the title and must hold "en"; grid is
     * the column count of the category screen, grid_hor the number of cards across one home row,
     * and width:height the shape of every card thumbnail.
     */
    public static class CardCategory {
        private int cat_no;
        private HashMap<String, String> name;
        private int grid;
        /**
         * A double, so the JSON may give a fractional count.
         */
        private double grid_hor;
        /**
         * Only the ratio of width to height is used: 600 x 900 and 2 x 3 give the same thumbnail
         * shape.
         */
        private int width;
        private int height;
        private List<CardItem> cards_details;

        public int getCat_no() {
            return cat_no;
        }

        public HashMap<String, String> getName() {
            return name;
        }

        public int getGrid() {
            return grid;
        }

        public double getGrid_hor() {
            return grid_hor;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public List<CardItem> getCards_details() {
            return cards_details;
        }

        /**
         * One card. card_path is the background image URI, or the URL of a template zip when it
         * contains ".zip". An ad item opens adurl instead of the editor. frame lists the photo
         * slots, in pixels of the card image, and is null for a card without any.
         */
        public static class CardItem {
            private int card_no;
            private String thumb;
            private String card_path;
            private boolean ad;
            private String adurl;
            private List<FrameItem> frame;

            public int getCard_no() {
                return card_no;
            }

            public String getThumb() {
                return thumb;
            }

            public String getCard_path() {
                return card_path;
            }

            public boolean isAd() {
                return ad;
            }

            public String getAdurl() {
                return adurl;
            }

            public List<FrameItem> getFrame() {
                return frame;
            }

            /**
             * A photo slot: top-left corner X, Y and size WIDTH x HEIGHT in card-image pixels.
             */
            public static class FrameItem {
                /**
                 * With X = 100 and WIDTH = 300 the slot covers card-image columns 100 to 399.
                 */
                private int X;
                private int Y;
                private int WIDTH;
                private int HEIGHT;

                public int getX() {
                    return X;
                }

                public int getY() {
                    return Y;
                }

                public int getWIDTH() {
                    return WIDTH;
                }

                public int getHEIGHT() {
                    return HEIGHT;
                }
            }
        }
    }
}

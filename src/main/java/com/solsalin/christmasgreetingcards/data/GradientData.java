/*
 * Maps JSON of the form {"Gradient": [...]} through Gson into a list of entries, each holding a
 * name and a list of color strings. The strings are kept exactly as they appear in the JSON, and
 * nothing here parses or checks them.
 */
package com.solsalin.christmasgreetingcards.data;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class GradientData {

    @SerializedName("Gradient")
    private List<GradientItem> Gradient;

    public List<GradientItem> getGradient() {
        return this.Gradient;
    }

    public void setGradient(List<GradientItem> Gradient) {
        this.Gradient = Gradient;
    }

    public static class GradientItem {

        @SerializedName("colors")
        private List<String> colors;

        @SerializedName("name")
        private String name;

        public List<String> getColors() {
            return this.colors;
        }

        public String getName() {
            return this.name;
        }

        public void setColors(List<String> colors) {
            this.colors = colors;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}

/*
 * Plain mutable holder for one theme entry with no JSON annotations. It is filled either by
 * setters after the no-argument constructor or by the four-argument constructor.
 */
package com.solsalin.christmasgreetingcards.data;

import java.util.List;

public class ThemeItem {
    private List<String> array;
    private int colorBg;
    private EditTool enumId;
    private int height;
    private String name;
    private int resId;
    private String thumb;
    private int weight;

    /**
     * Leaves every field at its Java default, which is null for references and 0 for ints, until
     * the setters are called.
     */
    public ThemeItem() {
    }

    public List<String> getArray() {
        return this.array;
    }

    public int getColorBg() {
        return this.colorBg;
    }

    public EditTool getEnumId() {
        return this.enumId;
    }

    public int getHeight() {
        return this.height;
    }

    public String getName() {
        return this.name;
    }

    public int getResId() {
        return this.resId;
    }

    public String getThumb() {
        return this.thumb;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setArray(List<String> array) {
        this.array = array;
    }

    public void setColorBg(int colorBg) {
        this.colorBg = colorBg;
    }

    public void setEnumId(EditTool enumId) {
        this.enumId = enumId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Sets only name, resId, colorBg and enumId, so array and thumb stay null and height and
     * weight stay 0 unless their setters are called afterwards.
     */
    public ThemeItem(String name, int resId, int colorBg, EditTool enumId) {
        this.name = name;
        this.resId = resId;
        this.colorBg = colorBg;
        this.enumId = enumId;
    }
}

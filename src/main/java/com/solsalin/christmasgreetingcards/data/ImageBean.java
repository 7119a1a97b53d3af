package com.solsalin.christmasgreetingcards.data;

import java.io.Serializable;

/**
 * One photo slot of a card: its rectangle (X, Y, WIDTH, HEIGHT; template pixels in card.json,
 * canvas pixels once placed), the id of the view showing it and the URL of its photo. Saved with
 * the card and copied for the undo history.
 */
public class ImageBean implements Serializable, Cloneable {
    /**
     * Saved cards are read back with this value. A different one makes the saved lists fail to
     * load.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Saved cards are matched to these fields by name, so renaming one drops that value from cards
     * saved before.
     */
    private int X;
    private int Y;
    private int WIDTH;
    private int HEIGHT;
    private int id;
    private String url;
    /**
     * The photo's pan and zoom inside the slot, kept by ZoomImageView: zoom is the scale relative
     * to the size that just covers the slot (0 = not set: covering, centred), centerX and centerY
     * are the point of the photo (fractions of its width and height) at the slot's centre.
     */
    private float zoom;
    /**
     * centerX = 0.5, centerY = 0.5 puts the middle of the photo at the slot's centre, and 0, 0
     * puts its top-left corner there.
     */
    private float centerX;
    private float centerY;

    public int getX() {
        return X;
    }

    public void setX(int X) {
        this.X = X;
    }

    public int getY() {
        return Y;
    }

    public void setY(int Y) {
        this.Y = Y;
    }

    public int getWIDTH() {
        return WIDTH;
    }

    public void setWIDTH(int WIDTH) {
        this.WIDTH = WIDTH;
    }

    public int getHEIGHT() {
        return HEIGHT;
    }

    public void setHEIGHT(int HEIGHT) {
        this.HEIGHT = HEIGHT;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    /**
     * Shallow clone; every field is a primitive or an immutable String.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Setting a field on the copy never changes the original, so an undo entry keeps its
        // values.
        return super.clone();
    }
}

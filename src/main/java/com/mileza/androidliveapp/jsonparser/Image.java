package com.mileza.androidliveapp.jsonparser;

/**
 * One slide of the instructions: its number and its drawable.
 */
public class Image {

    private final int id;
    private final int imageUrl;

    public Image(int id, int imageUrl) {
        this.id = id;
        this.imageUrl = imageUrl;
    }

    public int getImageUrl() {
        return imageUrl;
    }
}

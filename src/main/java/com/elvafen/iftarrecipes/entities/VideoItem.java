/*
 * Holds a video's id, title and thumbnail URL, fixed at construction and exposed only through
 * getters; AppTest reads titles from adapter rows through it.
 */
package com.elvafen.iftarrecipes.entities;

public class VideoItem {
    private String id;
    private String title;
    private String thumbnailURL;

    public VideoItem(String id, String title, String thumbnailURL) {
        this.id = id;
        this.title = title;
        this.thumbnailURL = thumbnailURL;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }
}

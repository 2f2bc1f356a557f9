/*
 * Holder for a "see more" card, with no setters: a title, an int image id and the search query the
 * card stands for, all set in the constructor.
 */
package com.veltalin.free.voluteonfree;

public class SeeMoreQueries {
    private String title;
    private int image;
    private String query;

    public SeeMoreQueries(String title, int image, String query) {
        this.title = title;
        this.image = image;
        this.query = query;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public String getQuery() {
        return query;
    }
}

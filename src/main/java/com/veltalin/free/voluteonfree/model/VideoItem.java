/*
 * Plain mutable bean for one card. Every getter and setter reads or writes its field without
 * checks, so a card may be partly filled. Serialising a VideoItem also writes the Thumbnail and
 * Premium it references, so those objects must be serializable for the write to succeed.
 */
package com.veltalin.free.voluteonfree.model;

import com.veltalin.free.voluteonfree.Premium;

import java.io.Serializable;

/**
 * One video card of a row: a YouTube video or a premium item (premium non-null), with the row it belongs to
 * and, for the phone rows, the paging state (nextPage "" = first page, null = no more pages).
 */
public class VideoItem implements Serializable {
    /**
     * catId and catName are kept together so a card can be matched back to its row.
     */
    private String catId;
    private String catName;
    /**
     * Unset int fields such as id and listId read as 0, not as absent.
     */
    private int id;
    private String videoId;
    private String title;
    private String description;
    /**
     * The image string and the thumbnails object are separate fields; setting one leaves the other
     * unchanged.
     */
    private String image;
    private Thumbnail thumbnails;
    private Premium premium;
    private int listId;
    private String nextPage;
    private String playlistId;
    private String q;

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Thumbnail getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(Thumbnail thumbnails) {
        this.thumbnails = thumbnails;
    }

    public Premium getPremium() {
        return premium;
    }

    public void setPremium(Premium premium) {
        this.premium = premium;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    /**
     * A null result means no further page; an empty string means start from the first page, so
     * test for null before using the value as a token.
     */
    public String getNextPage() {
        return nextPage;
    }

    /**
     * Keep "" and null distinct here, since they select different paging behaviour.
     */
    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }
}

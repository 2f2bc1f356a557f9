package com.veltalin.free.voluteonfree;

/**
 * A card's data built by the root VideoProvider: title, description, image and video id, with its type
 * (Globals.contentType or Globals.premiumType).
 */
public class Movie {
    private String title;
    private String description;
    private String cardImageUrl;
    private String videoId;
    private String type;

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

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setType(String type) {
        this.type = type;
    }
}

/*
 * Callbacks for a content recommendation placement: loaded, failed, closed, and the video chosen.
 */
package com.valvozo.android;

public interface ColorTvContentRecommendationListener {
    void onLoaded(String placement);

    void onError(String placement, ColorTvError error);

    void onClosed(String placement);

    void onContentChosen(String videoId, String videoUrl);
}

package com.veltalin.free.voluteonfree;

import android.app.Application;

/**
 * The app's Application: keeps the premium video last selected, which ReproductorActivity plays when an ad
 * listener starts it without a video.
 */
public class EasyApplication extends Application {
    private Premium selectedVideo;

    public Premium getSelectedVideo() {
        return selectedVideo;
    }

    public void setSelectedVideo(Premium selectedVideo) {
        this.selectedVideo = selectedVideo;
    }
}

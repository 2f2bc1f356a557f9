package com.valvozo.android;

/**
 * Receives the ad events on the main thread. Both onAdClosed forms are called on close, so a
 * listener overrides the one it needs.
 */
public abstract class ColorTvAdListener {

    public abstract void onAdLoaded(String placement);

    public abstract void onAdError(String placement, ColorTvError error);

    public abstract void onAdExpired(String placement);

    public void onAdClosed(String placement, boolean watched) {
    }

    public void onAdClosed(String placement) {
    }
}

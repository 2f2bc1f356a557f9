package com.valvozo.android;

/**
 * Names of the places in the app where an ad may be shown. They are sent as the placement of a
 * request and compared with equals.
 */
public class Placements {
    public static final String VIDEO_START = "VideoStart";
    public static final String VIDEO_END = "VideoEnd";
    public static final String STAGE_OPEN = "StageOpen";
    public static final String STORE_OPEN = "StoreOpen";
    public static final String MAIN_MENU = "MainMenu";
    public static final String APP_CLOSE = "AppClose";
}

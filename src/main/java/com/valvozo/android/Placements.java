package com.valvozo.android;

/**
 * Names of the places in the app where an ad may be shown. They are sent as the placement of a
 * request and compared with equals.
 */
public class Placements {
    public static final String VIDEO_START = "VIDEO_START";
    public static final String VIDEO_END = "VIDEO_END";
    public static final String STAGE_OPEN = "STAGE_OPEN";
    public static final String STORE_OPEN = "STORE_OPEN";
    public static final String MAIN_MENU = "MAIN_MENU";
    public static final String APP_CLOSE = "APP_CLOSE";
}

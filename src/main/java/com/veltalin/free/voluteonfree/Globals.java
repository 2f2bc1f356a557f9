package com.veltalin.free.voluteonfree;

/**
 * Settings, keys and shared flags of the app. Every server URL hangs off SERVER, which points at this
 * machine (the stand-in servers in stubs/) unless the system property "voluteon.server" names another base.
 */
public class Globals {

    public static final String SERVER = System.getProperty("voluteon.server", "http://127.0.0.1:8642/");

    // App content API
    public static final String API_BASE = SERVER + "api/1.0/";
    public static final String API_CONTENT = API_BASE + "content/";
    public static final String API_SEND_PURCHASE = API_BASE + "purchase/";

    // YouTube Data API v3
    public static final String API_YOUTUBE = SERVER + "youtube/v3/";
    public static final String API_CHANNELS = API_YOUTUBE + "channels";
    public static final String API_PLAYLIST = API_YOUTUBE + "playlists";
    public static final String API_PLAYLISTITEM = API_YOUTUBE + "playlistItems";
    public static final String API_SEARCH = API_YOUTUBE + "search";

    public static final String COUNTLYURL = SERVER + "countly";
    public static final String URL_WEB = SERVER + "web/";

    // Keys (placeholders)
    public static final String YOUTUBE_API_KEY = "youtube-api-key";
    public static final String YOUTUBEKEY = YOUTUBE_API_KEY;
    public static final String COLORTVKEY = "ad-app-id";
    public static final String COUNTLYKEY = "countly-app-key";
    public static final String BASE64 = "billing-public-key";

    public static final String APPNAME = "voluteonfree";
    public static final String PACKAGENAME = "com.veltalin.easytv";

    // Values of Categories.tipo and Movie types
    public static final String playlistType = "playlist";
    public static final String queryType = "query";
    public static final String premiumType = "premium";
    public static final String contentType = "content";

    // Intent extra keys
    public static final String VIDEO = "videoItem";
    public static final String LIST = "videoList";
    public static final String ISPLAYLIST = "isPlaylist";
    public static final String PREMIUMFIRST = "premiumFirst";
    public static final String LOGO_URL = "logoUrl";
    public static final String PROVEEDOR = "proveedor";
    public static final String CUENTA = "cuenta";
    public static final String ISEASYTV = "isEasyTv";
    public static final String CHANNELID = "youtubeChannelId";
    public static final String CHANNELNAME = "channelName";
    public static final String COLOR = "color";
    public static final String LOGO = "logo";
    public static final String LISTAVIDEOS = "listaVideos";
    public static final String CANAL = "canal";
    public static final String CANALID = "canalId";
    public static final String CATEGORIES = "categories";

    // Playback and ad state shared by the details screens and the ad listeners
    public static boolean SHOWDIALOG = false;
    public static boolean PLAYVIDEO = false;
    public static boolean ANUNCIO = false;
}

/*
 * Sends usage events to Countly and checks runtime permissions. Each statistics method passes its
 * event name and channel data to record. record builds a segmentation map with three keys (canal,
 * channelName, name) and records one event. Nothing is sent while Countly's shared instance is not
 * initialised, so calls made before init are dropped rather than queued here.
 */
package com.veltalin.free.voluteonfree;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

/**
 * Statistics, recorded as Countly events, and a permission check.
 */
public class Utils {

    public static void videoCardStatistics(Context context, int canalId, String channelName, String title) {
        record("videoCard", canalId, channelName, title);
    }

    public static void playlistStatistics(Context context, int canalId, String channelName, String playlist) {
        record("playlist", canalId, channelName, playlist);
    }

    public static void videoPlayStatistics(Context context, int canalId, String channelName, String title) {
        record("videoPlay", canalId, channelName, title);
    }

    public static void channelStatistics(Context context, Canal canal) {
        // A channel event has no separate item, so the channel's name fills both channelName and
        // name.
        record("channel", canal.getId(), canal.getNombre(), canal.getNombre());
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void record(String event, int canalId, String channelName, String name) {
        // Guard against recording before Countly is set up; the event is simply lost.
        if (!Countly.sharedInstance().isInitialized()) {
            return;
        }
        Map<String, String> segmentation = new HashMap<>();
        segmentation.put("canal", String.valueOf(canalId));
        // String.valueOf stores a null name as the text "null" instead of a null value.
        segmentation.put("channelName", String.valueOf(channelName));
        segmentation.put("name", String.valueOf(name));
        // Each call counts as exactly one occurrence of the event.
        Countly.sharedInstance().recordEvent(event, segmentation, 1);
    }
}

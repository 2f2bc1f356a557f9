package com.veltalin.free.voluteonfree;

/**
 * A YouTube channel's contentDetails: its related playlists, of which the uploads playlist id is read.
 */
public class ContentDetails {
    private RelatedPlaylists relatedPlaylists;

    public RelatedPlaylists getRelatedPlaylists() {
        return relatedPlaylists;
    }

    public static class RelatedPlaylists {
        private String uploads;

        public String getUploads() {
            return uploads;
        }
    }
}

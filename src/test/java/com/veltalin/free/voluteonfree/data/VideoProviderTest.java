/*
 * Checks, under Robolectric, that videos written to the video content provider, one by insert and
 * two by bulkInsert, come back from the search-suggestion URI for a word in their title or
 * description, and that an absent word finds none.
 */
package com.veltalin.free.voluteonfree.data;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoProviderTest {

    private static final Uri SUGGEST = Uri.parse("content://" + VideoContract.CONTENT_AUTHORITY + "/"
            + SearchManager.SUGGEST_URI_PATH_QUERY);

    @Test
    public void insertedVideosComeBackAsSuggestionsForMatchingText() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(VideoContract.VideoEntry.CONTENT_URI, video("Mountain Trail", "Hiking the ridge"));
        resolver.bulkInsert(VideoContract.VideoEntry.CONTENT_URI,
                new ContentValues[]{video("City Lights", "Night walk"), video("Sea Kayak", "Mountain lake paddle")});

        // Two rows are expected: "Mountain Trail" by its title and "Sea Kayak" by its description
        // "Mountain lake paddle", so the test needs the match to ignore case and to look at both
        // text columns; "City Lights" holds neither.
        try (Cursor c = resolver.query(SUGGEST, null, null, new String[]{"mountain"}, null)) {
            assertEquals(2, c.getCount());
        }
        // A word in no row must still give a cursor, as getCount on null would throw, with zero
        // rows.
        try (Cursor c = resolver.query(SUGGEST, null, null, new String[]{"desert"}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    private static ContentValues video(String title, String description) {
        ContentValues v = new ContentValues();
        v.put("category", "cat");
        v.put("video_url", "http://127.0.0.1/" + title.replace(' ', '_'));
        v.put("suggest_text_1", title);
        v.put("suggest_text_2", description);
        v.put("bg_image_url", "bg");
        v.put("studio", "studio");
        v.put("suggest_result_card_image", "card");
        v.put("suggest_content_type", "video/mp4");
        v.put("suggest_video_width", 1280);
        v.put("suggest_video_height", 720);
        v.put("suggest_audio_channel_config", "2.0");
        v.put("suggest_purchase_price", "0");
        v.put("suggest_rental_price", "0");
        v.put("suggest_rating_style", "0");
        v.put("suggest_rating_score", "0");
        v.put("suggest_production_year", "2020");
        v.put("suggest_duration", "60");
        v.put("suggest_intent_action", "GLOBALSEARCH");
        return v;
    }
}

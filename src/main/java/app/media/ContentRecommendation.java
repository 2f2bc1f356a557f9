package app.media;

import com.valvozo.android.ItemType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Videos of the app recommended for a placement; each item is a ContentItem.
 */
public class ContentRecommendation extends UnitsResponse {
    static final String TYPE = "content";

    public ContentRecommendation(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    protected Unit createItem(JSONObject json) {
        return new ContentItem(json);
    }

    public static class ContentItem extends UnitsResponse.Unit {

        public ContentItem(JSONObject json) {
            super(json);
        }

        // Whatever the server calls it, a recommended video shows as a recommendation.
        @Override
        public ItemType getItemType() {
            return ItemType.RECOMMENDATION;
        }

        public String getVideoId() {
            return string(json, "videoId");
        }

        public String getVideoUrl() {
            return string(json, "videoUrl");
        }

        public String getLink() {
            return string(json, "link");
        }
    }
}

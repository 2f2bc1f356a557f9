/*
 * Parses an ad reply. On top of the items that UnitsResponse reads, it picks a main item, either
 * from a separate "mainItem" object or else from the first item when that item is an AdUnit. The
 * other getters read the held JSON on every call, so edits to that JSON show through. toString
 * writes the main item back under "mainItem" before serializing, so a stored copy parses back with
 * the same main item.
 */
package app.media;

import com.valvozo.android.ItemType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad: its type, its items, the main item that is shown first, and how it plays.
 */
public class AdResponse extends UnitsResponse implements CountdownFeed {
    /**
     * Stays null when there is no "mainItem" object and the first item is missing or is not an
     * AdUnit; AdHelper.isValid treats that as invalid.
     */
    private AdUnit mainItem;

    public AdResponse(JSONObject json) throws JSONException {
        super(json);
        JSONObject main = json.optJSONObject("mainItem");
        if (main != null) {
            mainItem = new AdUnit(main);
        } else if (!getItems().isEmpty() && getItems().get(0) instanceof AdUnit) {
            mainItem = (AdUnit) getItems().get(0);
        }
    }

    // Null for a type this SDK does not know.
    public ItemType getItemType() {
        return ItemType.fromRemoteName(getTypeName());
    }

    public String getTypeName() {
        return string(json, "type");
    }

    public AdUnit getMainItem() {
        return mainItem;
    }

    public void setMainItem(AdUnit mainItem) {
        this.mainItem = mainItem;
    }

    // The poll cursor of the ad's reward, if it pays one.
    public String getCurrencyUrl() {
        return string(json, "currencyUrl");
    }

    public int getDuration() {
        return json.optInt("duration");
    }

    public VideoConfig getVideoConfig() {
        JSONObject config = json.optJSONObject("videoConfig");
        // A missing width or height reads as 0.
        return config == null ? null : new VideoConfig(config.optInt("width"), config.optInt("height"));
    }

    @Override
    public boolean isCountdownEnabled() {
        JSONObject countdown = json.optJSONObject("countdown");
        // Disabled when the "countdown" object is missing or its "enabled" is not true.
        return countdown != null && countdown.optBoolean("enabled");
    }

    @Override
    public int getCountdownSeconds() {
        JSONObject countdown = json.optJSONObject("countdown");
        // 0 seconds when there is no "countdown" object or it has no "seconds".
        return countdown == null ? 0 : countdown.optInt("seconds");
    }

    @Override
    public String toString() {
        if (mainItem != null) {
            try {
                // Writing the main item back keeps it in the serialized JSON even when it came
                // from the items list or was replaced by setMainItem; this changes the held JSON
                // itself.
                json.put("mainItem", mainItem.json);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return super.toString();
    }

    public static class AdUnit extends UnitsResponse.Unit {

        public AdUnit(JSONObject json) {
            super(json);
        }

        public String getMediaUrl() {
            return string(json, "mediaUrl");
        }

        // The downloaded copy of the media, once the prerequisites are loaded.
        public String getMediaFile() {
            return string(json, "mediaFile");
        }

        public void setMediaFile(String path) {
            try {
                // The path is stored in the unit's own JSON, so toString on the owning response
                // keeps it.
                json.put("mediaFile", path);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        // Negative when the unit shows no reviews.
        public int getReviewCount() {
            return json.optInt("reviewCount", -1);
        }

        public String getPrice() {
            return string(json, "price");
        }

        public String getBackgroundUrl() {
            return string(json, "backgroundUrl");
        }

        public String getIconUrl() {
            return string(json, "iconUrl");
        }

        public String getLink() {
            return string(json, "link");
        }

        public ContactType getContactType() {
            return ContactType.fromName(string(json, "contactType"));
        }
    }
}

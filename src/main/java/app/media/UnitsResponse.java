/*
 * Parses a reply that lists units. Each entry of "items" becomes a Unit through createItem, which
 * subclasses override to choose the unit class. The list is built once in the constructor and may
 * be edited afterwards. toString writes the current list back into the held JSON under "items", so
 * removals and unit edits survive storage. The other getters read the JSON on each call and build
 * fresh objects every time.
 */
package app.media;

import com.valvozo.android.ItemType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply that holds units: its items (mutable), a featured unit, the next page's token and the
 * card colors.
 */
public class UnitsResponse extends ApiResponse {
    /**
     * Filled only in the constructor; callers such as AdHelper.filterItems remove from it in
     * place.
     */
    private final List<Unit> items = new ArrayList<>();

    public UnitsResponse(JSONObject json) throws JSONException {
        super(json);
        JSONArray array = json.optJSONArray("items");
        // A missing or non-array "items" leaves the list empty, and an entry that is not an object
        // makes getJSONObject throw JSONException.
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(createItem(array.getJSONObject(i)));
        }
    }

    // Called while the base is being built, so overrides must not use their own fields.
    protected Unit createItem(JSONObject json) {
        return createUnit(json);
    }

    // A recommendation is a content item; every other item is an ad unit.
    static Unit createUnit(JSONObject json) {
        // A plain Unit is built only to read the type; the unit that is returned wraps the same
        // JSON object.
        Unit unit = new Unit(json);
        // Example: a type that maps to RECOMMENDATION gives a ContentItem; any other type, unknown
        // ones included, gives an AdUnit.
        return unit.getItemType() == ItemType.RECOMMENDATION
                ? new ContentRecommendation.ContentItem(json) : new AdResponse.AdUnit(json);
    }

    public List<Unit> getItems() {
        return items;
    }

    public Unit getFeaturedUnit() {
        JSONObject featured = json.optJSONObject("featured");
        // Null when there is no "featured" object; otherwise a new unit is built on every call.
        return featured == null ? null : createUnit(featured);
    }

    public String getNextPageToken() {
        return string(json, "nextPageToken");
    }

    public Colors getTextColors() {
        return Colors.from(json.optJSONObject("textColors"));
    }

    public Colors getCardColors() {
        return Colors.from(json.optJSONObject("cardColors"));
    }

    @Override
    public String toString() {
        JSONArray array = new JSONArray();
        for (Unit unit : items) {
            // Each unit contributes its own JSON object, so changes made through setters such as
            // AdUnit.setMediaFile are kept.
            array.put(unit.json);
        }
        try {
            json.put("items", array);
        } catch (JSONException e) {
            // The checked exception is rethrown unchecked so toString keeps its signature.
            throw new IllegalStateException(e);
        }
        return super.toString();
    }

    public static class Unit {
        protected final JSONObject json;

        public Unit(JSONObject json) {
            this.json = json;
        }

        public ItemType getItemType() {
            return ItemType.fromRemoteName(string(json, "type"));
        }

        public String getTitle() {
            return string(json, "title");
        }

        public String getDescription() {
            return string(json, "description");
        }

        // NaN when the unit has no rating.
        public Double getRating() {
            return json.optDouble("rating", Double.NaN);
        }

        public List<String> getGenres() {
            // A new list on every call; missing genres give an empty list.
            List<String> genres = new ArrayList<>();
            JSONArray array = json.optJSONArray("genres");
            for (int i = 0; array != null && i < array.length(); i++) {
                // Non-string entries are turned into their text, and JSON null becomes an empty
                // string.
                genres.add(array.optString(i));
            }
            return genres;
        }

        public String getImageUrl() {
            return string(json, "imageUrl");
        }

        public String getClickUrl() {
            return string(json, "clickUrl");
        }

        public String getImpressionUrl() {
            return string(json, "impressionUrl");
        }

        public UnitAction getAction() {
            JSONObject action = json.optJSONObject("action");
            // Null when the unit has no "action" object.
            return action == null ? null : new UnitAction(action);
        }
    }

    public static class Colors {
        /**
         * Null when the key is missing, so a caller can fall back to its own color.
         */
        private final Integer normal;
        private final Integer focused;

        Colors(Integer normal, Integer focused) {
            this.normal = normal;
            this.focused = focused;
        }

        static Colors from(JSONObject json) {
            if (json == null) {
                return null;
            }
            // has() tells a missing key apart from one that reads as 0; a value that is present
            // but not numeric still reads as 0.
            return new Colors(json.has("normal") ? json.optInt("normal") : null,
                    json.has("focused") ? json.optInt("focused") : null);
        }

        public Integer getNormal() {
            return normal;
        }

        public Integer getFocused() {
            return focused;
        }
    }
}

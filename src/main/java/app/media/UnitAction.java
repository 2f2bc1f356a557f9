package app.media;

import org.json.JSONObject;

/**
 * What a unit's action button does, as the server describes it.
 */
public class UnitAction {
    private final JSONObject json;

    public UnitAction(JSONObject json) {
        this.json = json;
    }

    // "link", "image" or "product".
    public String getType() {
        return json.optString("type");
    }
}

package app.media;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every parsed server reply. It keeps the reply's JSON, and toString gives that JSON back,
 * which is how the storages keep a response.
 */
public abstract class ApiResponse {
    protected final JSONObject json;

    protected ApiResponse(JSONObject json) {
        this.json = json;
    }

    /**
     * An "error" object gives an ErrorResponse, the content type a ContentRecommendation, anything
     * else an AdResponse (whose type may then be unknown).
     */
    public static ApiResponse parse(JSONObject json) throws JSONException {
        if (json.has("error")) {
            return new ErrorResponse(json);
        } else if (ContentRecommendation.TYPE.equals(string(json, "type"))) {
            return new ContentRecommendation(json);
        }
        return new AdResponse(json);
    }

    public static ApiResponse parse(String body) throws IOException, JSONException {
        if (body == null) {
            throw new IOException("No response body");
        }
        return parse(new JSONObject(body));
    }

    public String getExpirationDate() {
        return string(json, "expirationDate");
    }

    // The value, or null when the key is missing or JSON null.
    static String string(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

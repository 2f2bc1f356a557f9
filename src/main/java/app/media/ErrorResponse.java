package app.media;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply of the form {"error": {"code": int, "message": str}}.
 */
public class ErrorResponse extends ApiResponse {
    private final JSONObject error;

    public ErrorResponse(JSONObject json) throws JSONException {
        super(json);
        error = json.getJSONObject("error");
    }

    public int getCode() {
        return error.optInt("code");
    }

    public String getMessage() {
        return string(error, "message");
    }
}

/*
 * Reads one reward object. Currency and amount are required, and getString or getInt throws
 * JSONException when either is missing; a missing media name becomes an empty string.
 */
package app.media;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reward from the currency poll: {"currency": str, "mediaName": str, "amount": int}.
 */
public class CurrencyReward {
    private final String currency;
    private final String mediaName;
    private final int amount;

    public CurrencyReward(JSONObject json) throws JSONException {
        currency = json.getString("currency");
        mediaName = json.optString("mediaName");
        amount = json.getInt("amount");
    }

    public String getCurrency() {
        return currency;
    }

    public String getMediaName() {
        return mediaName;
    }

    public int getAmount() {
        return amount;
    }
}

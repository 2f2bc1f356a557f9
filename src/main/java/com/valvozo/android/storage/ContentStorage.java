/*
 * Keeps content recommendations in an ExpiringStorage named after this class; deserialize rebuilds
 * a ContentRecommendation, throwing JSONException when the text is not a JSON object.
 */
package com.valvozo.android.storage;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.ContentRecommendation;

public class ContentStorage extends ExpiringStorage<ContentRecommendation> {

    public ContentStorage(Context context) {
        super(ContentStorage.class.getSimpleName(), context);
    }

    @Override
    protected ContentRecommendation deserialize(String item) throws JSONException {
        return new ContentRecommendation(new JSONObject(item));
    }
}

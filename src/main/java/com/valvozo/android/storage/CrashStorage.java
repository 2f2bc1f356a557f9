/*
 * Keeps crash records as a JSON array in one private app file. saveCrash reads the whole array
 * through loadCrashes, appends one record and hands the full array to writeCrashes, which replaces
 * the file, so every save rewrites all earlier records.
 */
package com.valvozo.android.storage;

import android.content.Context;

import com.valvozo.android.ColorTvSdk;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.Logger;

public class CrashStorage {

    /**
     * File name inside the app's internal files directory; openFileInput and openFileOutput must
     * both use this same name for reads to see earlier writes.
     */
    private static final String CRASHES_FILE = "colorTvCrashes.json";

    private Context context;

    public CrashStorage(Context context) {
        this.context = context;
    }

    /**
     * Reads the file one byte at a time into memory and parses the bytes as UTF-8 JSON. A missing
     * file, a read error or text that is not a JSON array all give an empty array, so callers
     * never receive null.
     */
    public JSONArray loadCrashes() {
        try {
            FileInputStream fileInputStream = context.openFileInput(CRASHES_FILE);
            int c;
            java.io.ByteArrayOutputStream temp = new java.io.ByteArrayOutputStream();
            while ((c = fileInputStream.read()) != -1) {
                temp.write(c);
            }
            fileInputStream.close();
            return new JSONArray(temp.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // Crashes file may not exist yet
            return new JSONArray();
        }
    }

    public void saveCrash(String crash) {
        try {
            JSONArray array = loadCrashes();

            // Each record holds the save time in epoch milliseconds, the given text under "error"
            // and a fixed version string.
            JSONObject crashObject = new JSONObject();
            crashObject.put("timestamp", System.currentTimeMillis());
            crashObject.put("error", crash);
            crashObject.put("version", "2.1.0");

            array.put(crashObject);
            writeCrashes(array);
        } catch (JSONException e) {
            Logger.error("Error while saving crash stacktraces to file because couldn't parse JSON");
            if (ColorTvSdk.isDebugMode()) e.printStackTrace();
        }
    }

    public void writeCrashes(JSONArray crashes) {
        // Without MODE_APPEND the file is truncated, so callers must pass the complete list. The
        // stream is closed on failure too, and the text is written as UTF-8, as loadCrashes reads it.
        try (FileOutputStream fileOutputStream = context.openFileOutput(CRASHES_FILE, Context.MODE_PRIVATE)) {
            fileOutputStream.write(crashes.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.error("Error while saving crash stacktraces to file because of IOException.");
            if (ColorTvSdk.isDebugMode()) e.printStackTrace();
        }
    }
}

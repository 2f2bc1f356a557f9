/*
 * Opens the SQLite file leanback.db at schema version 4 and defines its single video table. Any
 * version change, upgrade or downgrade, drops the table and recreates it empty.
 */
package com.veltalin.free.voluteonfree.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 4;
    // Name of the database file
    private static final String DATABASE_NAME = "leanback.db";

    public VideoDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // One row per video. _id INTEGER PRIMARY KEY aliases SQLite's rowid, and video_url is
        // UNIQUE, so a second insert with the same URL hits a constraint conflict. Only
        // suggest_is_live may be left out; it defaults to 0.
        db.execSQL("CREATE TABLE video (" +
                "_id INTEGER PRIMARY KEY," +
                "category TEXT NOT NULL, " +
                "video_url TEXT UNIQUE NOT NULL, " +
                "suggest_text_1 TEXT NOT NULL, " +
                "suggest_text_2 TEXT NOT NULL, " +
                "bg_image_url TEXT NOT NULL, " +
                "studio TEXT NOT NULL, " +
                "suggest_result_card_image TEXT NOT NULL, " +
                "suggest_content_type TEXT NOT NULL, " +
                "suggest_is_live INTEGER DEFAULT 0, " +
                "suggest_video_width INTEGER NOT NULL, " +
                "suggest_video_height INTEGER NOT NULL, " +
                "suggest_audio_channel_config TEXT NOT NULL, " +
                "suggest_purchase_price TEXT NOT NULL, " +
                "suggest_rental_price TEXT NOT NULL, " +
                "suggest_rating_style TEXT NOT NULL, " +
                "suggest_rating_score TEXT NOT NULL, " +
                "suggest_production_year TEXT NOT NULL, " +
                "suggest_duration TEXT NOT NULL, " +
                "suggest_intent_action TEXT NOT NULL " +
                " );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates the video table; existing data is not migrated.
        db.execSQL("DROP TABLE IF EXISTS video");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws; routing it here means a downgrade, for
        // example from version 4 to 3, also drops and recreates the table, discarding its rows.
        onUpgrade(db, oldVersion, newVersion);
    }
}

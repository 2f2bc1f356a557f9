/*
 * Serves the "video" table of the local SQLite database to other components through content URIs.
 * A static UriMatcher turns each incoming URI into a numeric code, and query, getType, insert,
 * delete, update and bulkInsert switch on that code. Plain reads and all writes go straight to the
 * helper's database, while search suggestion reads go through one shared SQLiteQueryBuilder whose
 * projection map renames _id for the suggestion id column. Returned cursors register their URI,
 * and writes call notifyChange on it, so observers of that URI can reload. onCreate must run
 * first, because it sets the resolver and helper that the other methods use.
 */
package com.veltalin.free.voluteonfree.data;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.HashMap;

/**
 * ContentProvider subclass for getting video data from the video database.
 */
public class VideoProvider extends ContentProvider {

    /**
     * Codes returned by sUriMatcher.match. UriMatcher.NO_MATCH (-1) and any code a method has no
     * case for fall to that method's default branch.
     */
    private static final int VIDEO = 1;
    private static final int VIDEO_WITH_CATEGORY = 2;
    private static final int SEARCH_SUGGEST = 3;
    private static final int REFRESH_SHORTCUT = 4;

    /**
     * Set in onCreate. Each call asks it for a readable or writable database instead of keeping
     * one in a field.
     */
    private VideoDbHelper mOpenHelper;

    private static final UriMatcher sUriMatcher = buildUriMatcher();
    /**
     * Static initialisers run in textual order, so this map is already built when the static block
     * below passes it to setProjectionMap.
     */
    private static final HashMap<String, String> sColumnMap = buildColumnMap();
    /**
     * Shared by every suggestion query. Through its projection map, each requested column must be
     * a key of sColumnMap, and the map's value is what goes into the SQL.
     */
    private static final SQLiteQueryBuilder sVideosContainingQueryBuilder;
    /**
     * Fixed projection for getSuggestions. Each name here is a key of sColumnMap, and the last one
     * is rewritten to select _id under the intent data id name.
     */
    private static final String[] sVideosContainingQueryColumns;
    private ContentResolver mContentResolver;

    static {
        sVideosContainingQueryBuilder = new SQLiteQueryBuilder();
        sVideosContainingQueryBuilder.setTables("video");
        sVideosContainingQueryBuilder.setProjectionMap(sColumnMap);
        sVideosContainingQueryColumns = new String[]{
            "_id",
            "suggest_text_1",
            "category",
            "suggest_text_2",
            "video_url",
            "bg_image_url",
            "studio",
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
            SearchManager.SUGGEST_COLUMN_IS_LIVE,
            SearchManager.SUGGEST_COLUMN_VIDEO_WIDTH,
            SearchManager.SUGGEST_COLUMN_VIDEO_HEIGHT,
            SearchManager.SUGGEST_COLUMN_AUDIO_CHANNEL_CONFIG,
            SearchManager.SUGGEST_COLUMN_PURCHASE_PRICE,
            SearchManager.SUGGEST_COLUMN_RENTAL_PRICE,
            SearchManager.SUGGEST_COLUMN_RATING_STYLE,
            SearchManager.SUGGEST_COLUMN_RATING_SCORE,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_DURATION,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
        };
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        mContentResolver = context.getContentResolver();
        mOpenHelper = new VideoDbHelper(context);
        // Returning true reports that the provider loaded. No database is opened in this method.
        return true;
    }

    static UriMatcher buildUriMatcher() {
        // NO_MATCH as the root code makes any URI not added below match as -1.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = VideoContract.CONTENT_AUTHORITY;

        // to get values for all the videos in the database
        matcher.addURI(authority, "video", VIDEO);
        // specific category query
        matcher.addURI(authority, "video" + "/*", VIDEO_WITH_CATEGORY);
        // search query
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // The bare suggestion path and the path with one more segment both give SEARCH_SUGGEST.
        // The segment text is not used, because query reads the search term from selectionArgs.
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        return matcher;
    }

    /**
     * Handles search video query.
     */
    private Cursor getSuggestions(String query) {
        // Wrapping the term in % turns LIKE into a substring match, and % or _ typed in the term
        // act as wildcards too. For example, "Cat" becomes "%cat%" in both arguments and matches
        // rows where either column contains it. An empty term gives "%%", which matches every
        // non-null value.
        query = query.toLowerCase();
        // The two arguments bind in order to the two ? placeholders in whereClause.
        String[] selectionArgs = new String[]{"%" + query + "%", "%" + query + "%"};
        String whereClause = "suggest_text_1" + " LIKE ? OR " +
                "suggest_text_2" + " LIKE ?";
        // No grouping, group filter or ordering is applied, so rows come back in whatever order
        // SQLite returns them.
        String groupBy = null;
        String having = null;
        String orderBy = null;

        // The builder maps each projection column through sColumnMap. As a result, the cursor's
        // last column holds each row's _id under the intent data id name.
        return sVideosContainingQueryBuilder.query(
                mOpenHelper.getReadableDatabase(), sVideosContainingQueryColumns,
                whereClause, selectionArgs, groupBy, having, orderBy);
    }


    /**
     * Maps each column a suggestion query may request to the SQL expression that produces it. Most
     * entries map a name to itself.
     */
    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("_id", "_id");
        map.put("suggest_text_1", "suggest_text_1");
        map.put("suggest_text_2", "suggest_text_2");
        map.put("category", "category");
        map.put("video_url", "video_url");
        map.put("bg_image_url", "bg_image_url");
        map.put(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE);
        map.put("studio", "studio");
        map.put(SearchManager.SUGGEST_COLUMN_CONTENT_TYPE, SearchManager.SUGGEST_COLUMN_CONTENT_TYPE);
        map.put(SearchManager.SUGGEST_COLUMN_IS_LIVE, SearchManager.SUGGEST_COLUMN_IS_LIVE);
        map.put(SearchManager.SUGGEST_COLUMN_VIDEO_WIDTH, SearchManager.SUGGEST_COLUMN_VIDEO_WIDTH);
        map.put(SearchManager.SUGGEST_COLUMN_VIDEO_HEIGHT, SearchManager.SUGGEST_COLUMN_VIDEO_HEIGHT);
        map.put(SearchManager.SUGGEST_COLUMN_AUDIO_CHANNEL_CONFIG, SearchManager.SUGGEST_COLUMN_AUDIO_CHANNEL_CONFIG);
        map.put(SearchManager.SUGGEST_COLUMN_PURCHASE_PRICE, SearchManager.SUGGEST_COLUMN_PURCHASE_PRICE);
        map.put(SearchManager.SUGGEST_COLUMN_RENTAL_PRICE, SearchManager.SUGGEST_COLUMN_RENTAL_PRICE);
        map.put(SearchManager.SUGGEST_COLUMN_RATING_STYLE, SearchManager.SUGGEST_COLUMN_RATING_STYLE);
        map.put(SearchManager.SUGGEST_COLUMN_RATING_SCORE, SearchManager.SUGGEST_COLUMN_RATING_SCORE);
        map.put(SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR, SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR);
        map.put(SearchManager.SUGGEST_COLUMN_DURATION, SearchManager.SUGGEST_COLUMN_DURATION);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_ACTION, SearchManager.SUGGEST_COLUMN_INTENT_ACTION);
        // Both id entries select _id renamed to the suggestion column's name, so each suggestion
        // row carries the row id under the name the search framework reads.
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                "_id" + " AS " +
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                "_id" + " AS " +
                        SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);

        return map;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor retCursor;
        // VIDEO_WITH_CATEGORY and unmatched URIs fall to default and throw.
        switch (sUriMatcher.match(uri)) {
            case VIDEO: {
                // The caller's projection, selection, arguments and sort order pass through
                // unchanged, and groupBy and having are null.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "video",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case SEARCH_SUGGEST: {
                String query;
                // Check to see if there is a query, if there isn't, query with the
                // empty string, otherwise retrieve the query.
                if (selectionArgs == null || selectionArgs.length <= 0) {
                    query = "";
                } else {
                    query = selectionArgs[0];
                }
                retCursor = getSuggestions(query);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Registering the request URI lets this cursor observe the notifyChange calls that insert,
        // update, delete and bulkInsert make on the same URI.
        retCursor.setNotificationUri(mContentResolver, uri);
        return retCursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String mimeType;
        switch (sUriMatcher.match(uri)) {
            case VIDEO:
                // vnd.android.cursor.dir marks a set of rows, so both video codes report a list
                // type rather than a single item.
                mimeType = "vnd.android.cursor.dir/com.example.android.tvleanback.video";
                break;
            case VIDEO_WITH_CATEGORY:
                mimeType = "vnd.android.cursor.dir/com.example.android.tvleanback.video";
                break;
            case SEARCH_SUGGEST:
                mimeType = SearchManager.SUGGEST_MIME_TYPE;
                break;
            case REFRESH_SHORTCUT:
                mimeType = SearchManager.SHORTCUT_MIME_TYPE;
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return mimeType;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Uri returnUri;

        switch (sUriMatcher.match(uri)) {
            case VIDEO: {
                // SQLiteDatabase.insert returns -1 on failure. Any non-positive id raises
                // SQLException, so no change is notified.
                long _id = mOpenHelper.getWritableDatabase().insert("video", null, values);
                if (_id > 0)
                    returnUri = VideoContract.VideoEntry.buildVideoUri(_id);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Reached only after a successful insert, because both failure paths throw first.
        mContentResolver.notifyChange(uri, null);
        return returnUri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;

        // A null selection is refused before the URI is matched, so a call with an unknown URI and
        // no selection gets this message instead of "Unknown uri". A selection of "1" is not null
        // and deletes all rows.
        if (selection == null) {
            throw new UnsupportedOperationException("Cannot delete without selection specified.");
        }

        switch (sUriMatcher.match(uri)) {
            case VIDEO: {
                final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                rowsDeleted = db.delete("video", selection, selectionArgs);
                // Observers are told only when at least one row was removed.
                if (rowsDeleted != 0) {
                    mContentResolver.notifyChange(uri, null);
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated;
        switch (sUriMatcher.match(uri)) {
            case VIDEO:
                rowsUpdated = mOpenHelper.getWritableDatabase().update("video", values,
                        selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // As in delete, no notification is sent when no row changed.
        if (rowsUpdated != 0) {
            mContentResolver.notifyChange(uri, null);
        }
        return rowsUpdated;

    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        int returnCount;
        switch (sUriMatcher.match(uri)) {
            case VIDEO:
                final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                returnCount = 0;
                // The loop runs inside one transaction, so there is a single commit. If an insert
                // throws, endTransaction runs without setTransactionSuccessful and rolls back
                // every row inserted so far.
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        // CONFLICT_REPLACE removes a row that clashes on a unique or primary key
                        // and inserts the new one. A returned -1 marks a row that was not stored
                        // and is left out of the count; for example, three values with one failure
                        // give 2.
                        long _id = db.insertWithOnConflict("video",
                                null, value, SQLiteDatabase.CONFLICT_REPLACE);
                        if (_id != -1) {
                            returnCount += 1;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // Notifies once after the transaction, even when returnCount is 0.
                mContentResolver.notifyChange(uri, null);
                break;
            default:
                // ContentProvider's default calls insert for each value, so other codes end in
                // insert's "Unknown uri" exception unless values is empty.
                returnCount = super.bulkInsert(uri, values);
                break;
        }
        return returnCount;
    }
}

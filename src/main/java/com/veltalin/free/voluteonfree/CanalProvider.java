package com.veltalin.free.voluteonfree;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * Data provider for channel entries
 */

public class CanalProvider {
    /**
     * Shared list, created on the first call to getChannelItems and returned on every call after
     * it.
     */
    public static ArrayList<Canal> mItems = null;

    private static final String TAG = CanalProvider.class.getSimpleName();
    private static String nextPageToken = "pageToken";
    private static int cont = 0;

    private CanalProvider() {
    }

    public static synchronized ArrayList<Canal> getChannelItems(Context context) {
        // Only the first call starts the request, and it returns the new list empty straight away.
        // The callback fills it later. A null result drops the list, so the next call asks again.
        if (mItems == null) {
            mItems = new ArrayList<Canal>();
            final ArrayList<Canal> requested = mItems;
            Ion.with(context)
                    .load(Globals.API_CONTENT)
                    .as(new TypeToken<ArrayList<Canal>>() {})
                    .setCallback(new FutureCallback<ArrayList<Canal>>() {
                        @Override
                        public void onCompleted(Exception e, ArrayList<Canal> canales) {
                            if(canales!=null) {
                                for (int i = 0; i < canales.size(); i++) {
                                    requested.add(canales.get(i));
                                }

                            } else if (mItems == requested) {
                                mItems = null;
                            }

                        }
                    });
                }
        return mItems;
    }






}

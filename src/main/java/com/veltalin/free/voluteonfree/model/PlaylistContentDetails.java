/*
 * Carries one int itemCount, read-only through getItemCount and 0 until filled in.
 */
package com.veltalin.free.voluteonfree.model;

public class PlaylistContentDetails {


    private int itemCount;



    public int getItemCount() {
        return itemCount;
    }

}

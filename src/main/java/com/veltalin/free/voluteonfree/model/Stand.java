/*
 * Carries one image URL and turns it into a java.net.URI for background or card images; invalid
 * syntax such as an embedded space makes the getter return null instead of throwing. Only the
 * background getter logs the URL first.
 */
package com.veltalin.free.voluteonfree.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

public class Stand implements Parcelable, Serializable {
    private String url;

    public Stand(Parcel in) {
        url = in.readString();
    }

    public String getUrl(){return this.url;}

    public URI getBackgroundImageURI() {
        URI uri;
        try {
            Log.d("BACK MOVIE: ", url );
            uri = new URI(getUrl());
        } catch (URISyntaxException e) {
            Log.d("URI exception: ", url );
            uri = null;
        }
        return uri;
    }

    public URI getCardImageURI() {
        URI uri;
        try {
            uri = new URI(getUrl());
        } catch (URISyntaxException e) {
            uri = null;
        }
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(url);
    }

    /**
     * CREATOR hands the Parcel to the constructor, which reads the single url string that
     * writeToParcel wrote, so any new field must be written and read in the same order.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public Stand createFromParcel(Parcel in) {
            return new Stand(in);
        }

        public Stand[] newArray(int size) {
            return new Stand[size];
        }
    };

}

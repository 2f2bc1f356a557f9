/*
 * Carries up to five thumbnail variants across a Parcel. writeToParcel writes def, medium, high,
 * standard and maxres in that order, and the Parcel constructor, which CREATOR calls when
 * unparcelling, reads them back in the same order. writeParcelable takes these fields, so each
 * variant type must be Parcelable.
 */
package com.veltalin.free.voluteonfree.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QueryThumbnails implements Parcelable {
    private Def def = null;
    private Med medium = null;
    private Hi high = null;
    private Stand standard = null;
    private Max maxres = null;

    /**
     * The reads must keep the exact order of writeToParcel. Swapping two lines would try to put
     * one variant's data into another variant's field. A variant written as null is read back as
     * null.
     */
    public QueryThumbnails(Parcel in){
        this.def = in.readParcelable(Def.class.getClassLoader());
        this.medium = in.readParcelable(Med.class.getClassLoader());
        this.high = in.readParcelable(Hi.class.getClassLoader());
        this.standard = in.readParcelable(Stand.class.getClassLoader());
        this.maxres = in.readParcelable(Max.class.getClassLoader());
    }

    public Def getDef() {
        return def;
    }

    public Med getMedium() {
        return medium;
    }

    public Hi getHigh() {
        return high;
    }

    public Stand getStandard() {
        return standard;
    }

    public Max getMaxres() {
        return maxres;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public QueryThumbnails createFromParcel(Parcel in) {
            return new QueryThumbnails(in);
        }

        @Override
        public QueryThumbnails[] newArray(int size) {
            return new QueryThumbnails[size];
        }
    };

    /**
     * 0 declares that no file descriptors are among the flattened contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(def,flags);
        out.writeParcelable(medium,flags);
        out.writeParcelable(high,flags);
        out.writeParcelable(standard,flags);
        out.writeParcelable(maxres,flags);
    }


}

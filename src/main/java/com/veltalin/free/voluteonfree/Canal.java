/*
 * A channel's fields are written to and read back from a Parcel in one fixed order, so a Canal can
 * pass between screens in an Intent. CREATOR rebuilds it through the protected constructor, and
 * the getters only read the fields.
 */
package com.veltalin.free.voluteonfree;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel of the app's content API (Gson model); it travels between screens as a Parcelable.
 */
public class Canal implements Parcelable {
    private int id;
    private String nombre;
    private String link1;
    private String color;
    private String logo_easy;
    private String imagen;
    private boolean aparece_menu;

    /**
     * Reads in exactly the order writeToParcel writes; adding a field means adding it at the same
     * position in both methods, or every later value is read from the wrong slot.
     */
    protected Canal(Parcel in) {
        id = in.readInt();
        nombre = in.readString();
        link1 = in.readString();
        color = in.readString();
        logo_easy = in.readString();
        imagen = in.readString();
        // The boolean travels as a byte, where 1 means true and any non-zero byte reads back as
        // true.
        aparece_menu = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(nombre);
        out.writeString(link1);
        out.writeString(color);
        out.writeString(logo_easy);
        out.writeString(imagen);
        out.writeByte((byte) (aparece_menu ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Canal> CREATOR = new Creator<Canal>() {
        @Override
        public Canal createFromParcel(Parcel in) {
            return new Canal(in);
        }

        @Override
        public Canal[] newArray(int size) {
            return new Canal[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getLink1() {
        return link1;
    }

    public String getColor() {
        return color;
    }

    public String getLogo_easy() {
        return logo_easy;
    }

    public String getImagen() {
        return imagen;
    }

    public boolean isAparece_menu() {
        return aparece_menu;
    }
}

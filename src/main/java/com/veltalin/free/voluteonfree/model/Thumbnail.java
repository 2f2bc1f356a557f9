/*
 * Holds up to five thumbnail size variants, each null until set through its setter or filled from
 * JSON by Gson. Serializable, so serializing it needs every variant type to be Serializable too.
 */
package com.veltalin.free.voluteonfree.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Thumbnail implements Serializable {
    /**
     * With Gson's default naming, the JSON key "default" is read into def, because default is a
     * Java keyword and cannot be a field name. The other fields use their own names as keys.
     */
    @SerializedName("default")
    private Def def = null;
    private Med medium = null;
    private Hi high = null;
    private Stand standard = null;
    private  Max maxres = null;

    public Def getDef() {
        return def;
    }

    public void setDef(Def def) {
        this.def = def;
    }

    public Med getMedium() {
        return medium;
    }

    public void setMedium(Med medium) {
        this.medium = medium;
    }

    public Hi getHigh() {
        return high;
    }

    public void setHigh(Hi high) {
        this.high = high;
    }

    public Stand getStandard() {
        return standard;
    }

    public void setStandard(Stand standard) {
        this.standard = standard;
    }

    public Max getMaxres() {
        return maxres;
    }

    public void setMaxres(Max maxres) {
        this.maxres = maxres;
    }
}

package com.veltalin.free.voluteonfree;

import java.io.Serializable;

/**
 * A premium video of the app's content API (Gson model). precio is null for a free item; adquirido tells
 * whether the account asked about has bought it.
 */
public class Premium implements Serializable {
    private int id;
    private String name;
    private String image;
    private String description;
    private String proveedor;
    private String url_video;
    private String precio;
    private boolean adquirido;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getProveedor() {
        return proveedor;
    }

    public String getUrl_video() {
        return url_video;
    }

    public String getPrecio() {
        return precio;
    }

    public boolean isAdquirido() {
        return adquirido;
    }

    public void setAdquirido(boolean adquirido) {
        this.adquirido = adquirido;
    }
}

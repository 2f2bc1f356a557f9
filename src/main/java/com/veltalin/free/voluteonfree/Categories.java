package com.veltalin.free.voluteonfree;

import java.io.Serializable;
import java.util.List;

/**
 * A category of the app's content API (Gson model): a playlist, a search query or premium videos ("video"),
 * as its tipo says. Only categoria_task answers fill videos.
 */
public class Categories implements Serializable {
    private int id;
    private String nombre;
    private String tipo;
    private String url;
    private String proveedor;
    private List<Premium> videos;

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTipo() {
        return tipo;
    }

    public String getUrl() {
        return url;
    }

    public String getProveedor() {
        return proveedor;
    }

    public List<Premium> getVideos() {
        return videos;
    }
}

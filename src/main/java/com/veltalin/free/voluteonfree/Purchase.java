/*
 * Holds an account, a premium content id and a float price behind getters only; the class itself
 * offers no way to set them.
 */
package com.veltalin.free.voluteonfree;

public class Purchase {
    private String cuenta;
    private String contenido_premium;

    private float precio;


    public String getCuenta() {
        return cuenta;
    }



    public String getContenido_premium() {
        return contenido_premium;
    }


    public float getPrecio() {
        return precio;
    }

}

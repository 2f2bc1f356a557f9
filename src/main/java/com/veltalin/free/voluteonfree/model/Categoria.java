/*
 * Serializable record of a name, a proveedor string and an int id, with no accessors.
 */
package com.veltalin.free.voluteonfree.model;

import java.io.Serializable;

public class Categoria implements Serializable{
    private String name;
    private String proveedor;
    private int id;
}

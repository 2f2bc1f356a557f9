/*
 * Serializable pair of a premium item and a provider string, set through the constructor or the
 * setters; the Premium reference is serialized along with it.
 */
package com.veltalin.free.voluteonfree;

import java.io.Serializable;

public class PremiumNew implements Serializable {
    public PremiumNew(Premium premium, String proveedor) {
        this.premium = premium;
        this.proveedor = proveedor;
    }
    private Premium premium;
    private String proveedor;

    public Premium getPremium() {
        return premium;
    }

    public void setPremium(Premium premium) {
        this.premium = premium;
    }

    public String getProveedor() {
        return proveedor;
    }

    public void setProveedor(String proveedor) {
        this.proveedor = proveedor;
    }
}

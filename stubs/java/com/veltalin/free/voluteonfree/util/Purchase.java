// Stand-in for the app's billing helper (outside code that no registry serves): one purchase.
// The main code never makes one; only a test's IabHelper.Store does (see IabHelper.store).
package com.veltalin.free.voluteonfree.util;

public class Purchase {

    private final String packageName;
    private final String sku;
    private final String token;
    private final String orderId;
    private final String developerPayload;

    public Purchase(String packageName, String sku, String token, String orderId,
                    String developerPayload) {
        this.packageName = packageName;
        this.sku = sku;
        this.token = token;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", orderId=" + orderId + ", packageName=" + packageName
                + ", token=" + token + ", developerPayload=" + developerPayload + "}";
    }
}

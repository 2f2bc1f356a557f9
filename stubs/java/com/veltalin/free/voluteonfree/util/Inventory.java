// Stand-in for the app's billing helper (outside code that no registry serves): the owned items
// and product details. This stand-in's inventory is always empty.
package com.veltalin.free.voluteonfree.util;

public class Inventory {

    Inventory() {
    }

    /** Whether product details are known for the SKU; an empty inventory knows none. */
    public boolean hasDetails(String sku) {
        return false;
    }
}

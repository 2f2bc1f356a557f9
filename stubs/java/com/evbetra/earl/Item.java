// Stand-in for an outside feed-parser library (no registry serves it): one feed entry.
// Callers read only its id.
package com.evbetra.earl;

public class Item {

    private final String id;

    Item(String id) {
        this.id = id;
    }

    /** RSS item guid (or its link when there is no guid), or Atom entry id; may be null. */
    public String getId() {
        return id;
    }
}

// Stand-in for an outside feed-parser library (no registry serves it): a parsed feed, its title
// and its items in document order.
package com.evbetra.earl;

import java.util.Collections;
import java.util.List;

public class Feed {

    private final String title;
    private final List<Item> items;

    Feed(String title, List<Item> items) {
        this.title = title;
        this.items = Collections.unmodifiableList(items);
    }

    /** channel/title (RSS) or feed/title (Atom); null when absent. */
    public String getTitle() {
        return title;
    }

    public List<Item> getItems() {
        return items;
    }
}

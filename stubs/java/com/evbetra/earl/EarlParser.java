// Stand-in for an outside feed-parser library (no registry serves it): a small RSS 2.0 / Atom
// reader on XmlPullParser, giving the feed title and each item's id.
package com.evbetra.earl;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

public final class EarlParser {

    private EarlParser() {
    }

    /**
     * Parses an RSS 2.0 or Atom document and closes the stream.
     *
     * @param maxItems how many items to read at most; 0 (or less) reads them all
     * @throws DataFormatException when the root element is neither rss nor feed
     */
    public static Feed parseOrThrow(InputStream in, int maxItems)
            throws XmlPullParserException, IOException, DataFormatException {
        if (in == null) {
            throw new IOException("No input stream");
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            return parse(parser, maxItems);
        } finally {
            in.close();
        }
    }

    private static Feed parse(XmlPullParser parser, int maxItems)
            throws XmlPullParserException, IOException, DataFormatException {
        int event = parser.next();
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
            event = parser.next();
        }
        if (event == XmlPullParser.END_DOCUMENT) {
            throw new DataFormatException("Empty document");
        }
        String root = parser.getName();
        boolean atom;
        if ("rss".equals(root)) {
            atom = false;
        } else if ("feed".equals(root)) {
            atom = true;
        } else {
            throw new DataFormatException("Not an RSS or Atom feed: <" + root + ">");
        }
        // Elements of another namespace (e.g. atom:link inside RSS) are not the feed's own.
        String feedNs = parser.getNamespace();

        // Path of element names below the root; foreign elements are recorded as "*".
        List<String> path = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        List<Item> items = new ArrayList<>();
        String title = null;
        String itemId = null;   // guid (RSS) or id (Atom) of the current item
        String itemLink = null; // RSS link, used when there is no guid

        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                path.add(feedNs.equals(parser.getNamespace()) ? parser.getName() : "*");
                text.setLength(0);
                if (isItem(path, atom)) {
                    itemId = null;
                    itemLink = null;
                }
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                if (path.isEmpty()) {
                    break; // end of the root element
                }
                String value = text.toString().trim();
                if (isFeedTitle(path, atom)) {
                    if (title == null) {
                        title = value;
                    }
                } else if (isItem(path, atom)) {
                    items.add(new Item(itemId != null ? itemId : itemLink));
                    if (maxItems > 0 && items.size() >= maxItems) {
                        break;
                    }
                } else if (path.size() == (atom ? 2 : 3) && isItem(path.subList(0, path.size() - 1), atom)) {
                    String name = path.get(path.size() - 1);
                    if (!value.isEmpty()) {
                        if (atom ? "id".equals(name) : "guid".equals(name)) {
                            itemId = value;
                        } else if (!atom && "link".equals(name)) {
                            itemLink = value;
                        }
                    }
                }
                path.remove(path.size() - 1);
                text.setLength(0);
            }
        }
        return new Feed(title, items);
    }

    /** rss/channel/item or feed/entry. */
    private static boolean isItem(List<String> path, boolean atom) {
        return atom
                ? path.size() == 1 && "entry".equals(path.get(0))
                : path.size() == 2 && "channel".equals(path.get(0)) && "item".equals(path.get(1));
    }

    /** rss/channel/title or feed/title. */
    private static boolean isFeedTitle(List<String> path, boolean atom) {
        return atom
                ? path.size() == 1 && "title".equals(path.get(0))
                : path.size() == 2 && "channel".equals(path.get(0)) && "title".equals(path.get(1));
    }
}

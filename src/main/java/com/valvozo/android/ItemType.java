package com.valvozo.android;

/**
 * Type of a response (VIDEO to FEATURED) or of one of its items (APPSTORE to RECOMMENDATION). The
 * ordinal travels in the AdActivity intent, and the remote name is the server's "type" value.
 */
public enum ItemType {
    VIDEO, INTERSTITIAL, ENGAGEMENT, DISCOVERY_CENTER, FEATURED, APPSTORE, CONTENT, RECOMMENDATION, UNKNOWN;

    public String toRemoteName() {
        return name().toLowerCase(java.util.Locale.US);
    }

    // Returns null for a name no constant has.
    public static ItemType fromRemoteName(String name) {
        for (ItemType type : values()) {
            if (type != UNKNOWN && type.toRemoteName().equals(name)) {
                return type;
            }
        }
        return null;
    }

    // An ordinal out of range gives UNKNOWN, never null.
    public static ItemType fromOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : UNKNOWN;
    }
}

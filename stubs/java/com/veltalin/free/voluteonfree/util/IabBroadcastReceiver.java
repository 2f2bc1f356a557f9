// Stand-in for the app's billing helper (outside code that no registry serves). Callers only
// implement the listener; nothing constructs or registers a receiver.
package com.veltalin.free.voluteonfree.util;

public final class IabBroadcastReceiver {

    private IabBroadcastReceiver() {
    }

    /** Told when the store reports that purchases changed. */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }
}

/*
 * Counts nested begin and end calls so that several callers share one session. The first begin
 * counts a new session and tells the ad service. The end that brings the count back to zero closes
 * the session, clears the stored session id and empties the session cache.
 */
package app.media;

import com.valvozo.android.AdService;
import com.valvozo.android.ServiceLocator.ClientFactory;
import com.valvozo.android.storage.SessionStore;
import com.valvozo.android.storage.SettingsStore;

public class SessionTracker {

    /**
     * Package-private counter: two begins and one end leave it at 1, so the session stays open.
     */
    int activeSessions = 0;
    private AdService tracker;
    private SessionStore counterStore;
    private SettingsStore storage;

    public SessionTracker(SettingsStore storage, SessionStore counterStore, AdService trackingController) {
        this.storage = storage;
        this.counterStore = counterStore;
        this.tracker = trackingController;
    }

    public void flushSession() {
        // With no open session the flush is skipped.
        if (activeSessions > 0) {
            tracker.flush();
        }
    }

    public void beginSession() {
        if (activeSessions == 0) {
            Logger.info("SESSION: started");
            counterStore.increment(SessionStore.SessionKey.SESSIONS_COUNT);
            tracker.onSessionStarted();
        }
        activeSessions++;
        Logger.info("SESSION: " + activeSessions);
    }

    public void endSession() {
        activeSessions--;
        if (activeSessions == 0) {
            tracker.onSessionEnded();
            storage.putString(SettingsStore.SettingKey.SESSION_ID, null);
            ClientFactory.getInstance().getSessionCache().clear();
        }
        Logger.info("SESSION: " + activeSessions);
    }

    /**
     * Sends the session again, so the server learns the new user id; outside a session it waits for the next one.
     */
    public void onUserIdChanged() {
        flushSession();
    }

}

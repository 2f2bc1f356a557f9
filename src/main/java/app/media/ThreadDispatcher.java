/*
 * Routes a Runnable to one of two threads: MAIN posts it to a Handler on the app's main looper,
 * and NETWORK hands it to a BackgroundExecutor. create builds a dispatcher from a context and also
 * stores it in the static instance field.
 */
package app.media;

import android.content.Context;
import android.os.Handler;

public class ThreadDispatcher {

    private static ThreadDispatcher instance;

    BackgroundExecutor networkExecutor;
    Handler mainHandler;

    public ThreadDispatcher(Handler mainHandler, BackgroundExecutor networkExecutor) {
        this.mainHandler = mainHandler;
        this.networkExecutor = networkExecutor;
    }

    public static ThreadDispatcher create(Context context) {
        instance = new ThreadDispatcher(new Handler(context.getMainLooper()), new BackgroundExecutor());

        return instance;
    }

    public void execute(ThreadType type, Runnable runnable) {
        switch (type) {
            case MAIN:
                mainHandler.post(runnable);
                break;
            case NETWORK:
                networkExecutor.execute(runnable);
                break;
            default:
                // Reached only if ThreadType gains a value that has no case here; a null type
                // throws NullPointerException at the switch instead.
                throw new IllegalArgumentException("Unknown thread argument");
        }
    }

    public enum ThreadType {
        MAIN, NETWORK
    }
}

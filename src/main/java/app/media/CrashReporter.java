/*
 * Installs a process-wide uncaught-exception handler that writes the crashing thread's stack trace
 * to the log and to crash storage, then asks the ad service to send stored reports. The handler is
 * installed once, by the first instance, and passes each crash on to whatever handler was set
 * before it.
 */
package app.media;

import android.support.annotation.NonNull;

import com.valvozo.android.AdService;
import com.valvozo.android.storage.CrashStorage;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReporter {

    private CrashStorage storage;
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private static Thread.UncaughtExceptionHandler previousHandler;
    private AdService adService;
    private ThreadDispatcher dispatcher;

    public CrashReporter(CrashStorage crashStore, AdService adService, ThreadDispatcher dispatcher) {
        this.storage = crashStore;
        this.adService = adService;
        this.dispatcher = dispatcher;

        // The static handler guards this block so it runs only once. Later instances leave the
        // installed handler in place, and it keeps using the first instance's storage and service.
        // Sending here also picks up crashes saved by earlier runs.
        if (defaultHandler == null) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            defaultHandler = createHandler();
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            adService.sendCrashReports();
        }
    }

    @NonNull
    private Thread.UncaughtExceptionHandler createHandler() {
        return new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(final Thread thread, final Throwable throwable) {
                // The crash is saved on this thread before the previous handler runs; only its
                // sending is queued on the network thread.
                report(throwable);

                // Chaining to the earlier handler keeps its behaviour, such as the platform's
                // process termination, after the crash is saved.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        };
    }

    private void report(Throwable throwable) {
        String error = stackTraceToString(throwable);
        Logger.error(error);
        storage.saveCrash(error);
        adService.sendCrashReports();
    }

    private String stackTraceToString(Throwable throwable) {
        // printStackTrace into a PrintWriter over a StringWriter yields the whole trace, causes
        // included, as one string.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);

        return writer.toString();
    }

}

/*
 * Checks connectivity and measures download speed. It times a fixed number of reads from a test
 * file on the server and compares the device's total received bytes before and after. The result
 * is cached in a static field. measureSpeed returns that value at once and, while it is still 0,
 * starts a measurement on the network thread that tells the listener when it is done. resetSpeed
 * clears the value so that the next call measures again.
 */
package app.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.valvozo.android.ColorTvSdk;
import com.valvozo.android.ServiceLocator.ClientFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SpeedTester {

    /**
     * 0 means no measurement yet. The value is static, so it is shared across all callers, and
     * volatile, so a value written on the network thread is seen by every caller.
     */
    private static volatile int lastSpeedKbps = 0;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false;
    }

    public static void resetSpeed() {
        lastSpeedKbps = 0;
    }

    public static int measureSpeed(final SpeedTestListener listener) {
        // Each call made while the value is 0 starts its own measurement, so calls made before the
        // first one finishes overlap.
        if (lastSpeedKbps == 0) {
            ClientFactory.getInstance().getThreadDispatcher().execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    try {
                        URL url = new URL(System.getProperty("voluteon.server", "http://127.0.0.1:8642/") + "media/speedtest.mp4");
                        is = url.openStream();
                        final byte[] buf = new byte[1024];

                        long beforeTotalRx = TrafficStats.getTotalRxBytes();
                        long beforeTime = System.nanoTime();

                        int n = 1000;
                        // 1000 reads of up to 1024 bytes each pull at most about 1 MB, since a
                        // read may return fewer bytes.
                        while (n-- > 0) {
                            is.read(buf);
                        }

                        long afterTime = System.nanoTime();
                        long afterTotalRx = TrafficStats.getTotalRxBytes();

                        float time = (afterTime - beforeTime) / 1000000000f;

                        // TrafficStats counts every byte the device received in the interval, not
                        // only this stream's. For example, 2048 KB over 0.5 s gives 4096 per
                        // second.
                        long kbytes = (afterTotalRx - beforeTotalRx) / 1024;
                        lastSpeedKbps = (int) (kbytes / time);

                        Logger.info("The connection speed is: " + lastSpeedKbps + " kbps");
                        // The listener runs on the network thread and only after a successful
                        // measurement; after an IOException it is not called and the value stays
                        // 0.
                        listener.onMeasured();
                    } catch (IOException e) {
                        if (ColorTvSdk.isDebugMode()) {
                            e.printStackTrace();
                        }
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                if (ColorTvSdk.isDebugMode()) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }

        return lastSpeedKbps;
    }

    public interface SpeedTestListener {
        void onMeasured();
    }
}

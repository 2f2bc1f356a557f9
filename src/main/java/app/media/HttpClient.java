package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls; callers run them off the main thread.
 */
public class HttpClient {

    // Not yet connected, so the caller may still add headers.
    public HttpURLConnection openConnection(String url, Method method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    // A non-null body is sent as JSON.
    public HttpResponse request(String url, String body, Method method) throws IOException {
        HttpURLConnection connection = openConnection(url, method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body.getBytes("UTF-8"));
            }
        }
        Logger.debug("Requesting " + method.name() + ": " + url);
        return new HttpResponse(connection);
    }

    // Null when the image cannot be fetched or decoded.
    public Bitmap download(String url) {
        try {
            HttpURLConnection connection = openConnection(url, Method.GET);
            try (InputStream is = connection.getInputStream()) {
                return BitmapFactory.decodeStream(is);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public enum Method {
        GET, POST, PUT
    }
}

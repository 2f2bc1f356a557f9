/*
 * Status and body are read eagerly in the constructor, so callers never touch the connection again
 * and getStatusCode and getResponseCode return the same value.
 */
package app.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A finished HTTP exchange: status and body are read once, when it is made. A request that got no
 * answer at all is a network error with status -1.
 */
public class HttpResponse {
    private final int statusCode;
    private final String body;

    // Connects and reads the whole response.
    public HttpResponse(HttpURLConnection connection) throws IOException {
        try {
            statusCode = connection.getResponseCode();
            // From 400 up the body comes from the error stream, since getInputStream throws
            // IOException for such codes; the error stream may be null, which leaves the body
            // null.
            InputStream is = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = is == null ? null : read(is);
        } finally {
            // Disconnecting in finally releases the connection even when the status or body read
            // throws.
            connection.disconnect();
        }
    }

    public HttpResponse(Exception failure) {
        // -1 makes isNetworkError true and isSuccessful false.
        statusCode = -1;
        body = null;
    }

    private static String read(InputStream is) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the stream in 4096-byte chunks until read returns -1, then decodes the bytes
            // as UTF-8 whatever charset the server declared.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getResponseCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    public boolean isNetworkError() {
        return statusCode < 0;
    }

    public JSONObject getJson() throws IOException, JSONException {
        // A null body, from a network error or an empty error stream, fails here rather than in
        // the JSON parser.
        if (body == null) {
            throw new IOException("No response body");
        }
        return new JSONObject(body);
    }
}

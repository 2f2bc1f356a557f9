package com.veltalin.free.voluteonfree;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.StubServer;

/**
 * Starts the stand-in servers once per JVM on a free port and points the "voluteon.server" setting at them.
 * Call base() before the app's classes load (for example in a test class's static block).
 */
public final class TestServer {

    private TestServer() {
    }

    public static synchronized String base() {
        String base = System.getProperty("voluteon.server");
        if (base == null) {
            try {
                StubServer server = StubServer.start(0, new File("stubs/data"));
                base = "http://127.0.0.1:" + server.port() + "/";
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("voluteon.server", base);
        }
        return base;
    }

    /** Buys the premium item for the account, as the app posts it after a paid purchase. */
    public static void buy(String cuenta, int item) throws IOException {
        base();
        HttpURLConnection post = (HttpURLConnection) new URL(Globals.API_SEND_PURCHASE).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"cuenta\": \"" + cuenta + "\", \"contenido_premium\": " + item + "}").getBytes(StandardCharsets.UTF_8));
        }
        if (post.getResponseCode() != 201) {
            throw new IOException("purchase/ answered " + post.getResponseCode());
        }
    }

    /** The requests the servers received, as JSON; clear empties the record after answering. */
    public static String requests(boolean clear) throws IOException {
        try (InputStream in = new URL(base() + "_requests" + (clear ? "?clear=1" : "")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

/*
 * Builds request URLs under a configurable ad-server base and sends them through one HttpClient
 * that each instance takes from ClientFactory when it is constructed. Most methods add the app id
 * as a path segment or as the "app" query parameter. POST methods send a string or JSON body, and
 * conversion reports go out as GET. requestAd and requestRecommendations open the connection
 * themselves so they can add a session header and turn off caching before the response is built,
 * and they log both the URL and the response body. Because base() is re-read on every call,
 * changing the system property affects later requests on existing instances.
 */
package com.valvozo.android;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

import com.valvozo.android.ServiceLocator.ClientFactory;
import app.media.HttpClient;
import app.media.HttpResponse;
import app.media.Logger;

public class AdServerClient {
    // The ad server's base, read from the "voluteon.server" setting at each request.
    private static String base() {
        return System.getProperty("voluteon.server", "http://127.0.0.1:8642/") + "ads";
    }

    /**
     * Resolved once per instance at construction, so ClientFactory must already be able to supply
     * a client when this class is instantiated.
     */
    private HttpClient httpClient = ClientFactory.getInstance().getHttpClient();

    public HttpResponse postInstall(String appId, String deviceId, String requestBody) throws IOException {
        Uri.Builder builder;
        builder = Uri.parse(base() + "/app/inst").buildUpon();
        builder.appendPath(appId)
                .appendQueryParameter("deviceid", deviceId);
        String url = builder.build().toString();

        return httpClient.request(url, requestBody, HttpClient.Method.POST);
    }

    public HttpResponse requestAd(final String appId, final String placement, final String deviceId, final String type, final String sessionId) throws IOException {
        Uri.Builder builder;
        builder = Uri.parse(base() + "/ad/req").buildUpon();
        builder.appendQueryParameter("app", appId)
                .appendQueryParameter("placement", placement)
                .appendQueryParameter("deviceid", deviceId);

        // A null or empty type or sessionId is left out of the query.
        if(!TextUtils.isEmpty(type)) {
            builder.appendQueryParameter("type", type);
        }

        if(!TextUtils.isEmpty(sessionId)) {
            builder.appendQueryParameter("sessionId", sessionId);
        }

        String url = builder.build().toString();
        HttpClient.Method method = HttpClient.Method.GET;

        // Opens the connection directly instead of using request() so headers can be set before
        // the response is created.
        HttpURLConnection urlConnection = httpClient.openConnection(url, method);

        // Only a non-empty sessionId adds this header and disables caching. An HttpURLConnection
        // accepts request properties only before it connects, so this block must stay before the
        // HttpResponse is built.
        if(!TextUtils.isEmpty(sessionId)) {
            urlConnection.addRequestProperty("CTV-SessionId", sessionId);
            urlConnection.setUseCaches(false);
        }

        Logger.debug("Requesting " + method.name() + ": " + url);

        HttpResponse response = new HttpResponse(urlConnection);

        // The body is read here only for the debug log; the same response object is returned to
        // the caller.
        String responsePayload = response.getBody();

        Logger.debug("Response " + method.name() + ": " + url + "\n => \n" + response.getResponseCode() + " | " + responsePayload);

        return response;
    }

    public HttpResponse getWithDeviceId(String url, String deviceId) throws IOException {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("deviceid", deviceId);
        url = builder.build().toString();
        return httpClient.request(url, null, HttpClient.Method.GET);
    }

    public HttpResponse reportConversion(final String appId, final String deviceId, final String conversionUrl) throws IOException {

        Uri.Builder builder = Uri.parse(base() + "/ad/cnv").buildUpon();
        // conversionUrl is added as a single encoded path segment, so any "/" inside it is
        // percent-encoded rather than starting new segments.
        builder.appendPath(conversionUrl)
                .appendQueryParameter("app", appId)
                .appendQueryParameter("deviceid", deviceId);
        String url = builder.build().toString();
        return httpClient.request(url, null, HttpClient.Method.GET);
    }

    /**
     * The caller chooses the HTTP method. jsonObject must be non-null because its toString()
     * becomes the body.
     */
    public HttpResponse postSession(final String appId, final HttpClient.Method method, final JSONObject jsonObject) throws IOException {
        Uri.Builder builder;
        builder = Uri.parse(base() + "/app/sess").buildUpon();
        builder.appendPath(appId);
        String url = builder.build().toString();

        return httpClient.request(url, jsonObject.toString(), method);
    }

    public HttpResponse postError(final String appId, final JSONObject jsonObject) throws IOException {
        Uri.Builder builder;
        builder = Uri.parse(base() + "/app/err").buildUpon();
        builder.appendPath(appId);
        String url = builder.build().toString();

        return httpClient.request(url, jsonObject.toString(), HttpClient.Method.POST);
    }

    public HttpResponse postAdInfo(final String appId, final JSONObject jsonObject) throws IOException {
        Uri.Builder builder;
        builder = Uri.parse(base() + "/ad/info").buildUpon();
        builder.appendPath(appId);
        String url = builder.build().toString();

        return httpClient.request(url, jsonObject.toString(), HttpClient.Method.POST);
    }

    public HttpResponse requestRecommendations(final String appId, final String placementId,  final String videoId, final String sessionId) throws IOException {

        Uri.Builder builder = Uri.parse(base() + "/ct/rec").buildUpon();
        // The result is ".../ads/ct/rec/<appId>/<placementId>". Unlike requestAd, sessionId is
        // sent only as a header and never as a query parameter.
        builder.appendPath(appId).appendPath(placementId);

        // A null or empty videoId is left out of the query.
        if(!TextUtils.isEmpty(videoId)){
            builder.appendQueryParameter("videoId", videoId);
        }

        String url = builder.build().toString();
        HttpClient.Method method = HttpClient.Method.GET;

        HttpURLConnection urlConnection = httpClient.openConnection(url, method);

        if(!TextUtils.isEmpty(sessionId)){
            urlConnection.addRequestProperty("CTV-SessionId", sessionId);
            urlConnection.setUseCaches(false);
        }

        Logger.debug("Requesting " + method.name() + ": " + url);

        HttpResponse response = new HttpResponse(urlConnection);

        String responsePayload = response.getBody();

        Logger.debug("Response " + method.name() + ": " + url + "\n => \n" + response.getResponseCode() + " | " + responsePayload);

        return response;
    }

    public HttpResponse postTrackingEvent(final String appId, final JSONObject trackingEventData) throws IOException {
        Uri.Builder builder;
        builder = Uri.parse(base() + "/ct/evt").buildUpon();
        builder.appendPath(appId);
        String url = builder.build().toString();

        // trackingEventData is serialized with toString() and must be non-null.
        return httpClient.request(url, trackingEventData.toString(), HttpClient.Method.POST);
    }
}

package app.media;

/**
 * Result of an asynchronous request. By default a failed request reaches onResponse as a network
 * error, so every caller hears of it.
 */
public abstract class HttpCallback {
    public abstract void onResponse(HttpResponse response);

    public void onFailure(Exception e) {
        onResponse(new HttpResponse(e));
    }
}

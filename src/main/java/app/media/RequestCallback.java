package app.media;

/**
 * Result of a page request, on the main thread: a 2xx reply, another reply, or no reply.
 */
public interface RequestCallback {
    void onSuccess(HttpResponse response);

    void onFailure(HttpResponse response);

    void onError(Exception e);
}

package app.media;

public interface Provider<T> {
    T get();
}

package app.media;

public interface Factory<T> extends Provider<T> {
}

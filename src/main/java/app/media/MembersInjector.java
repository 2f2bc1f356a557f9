package app.media;

public interface MembersInjector<T> {
    void injectMembers(T instance);
}

package app.media;

/**
 * A feed whose first recommendation counts down before the ad may close.
 */
public interface CountdownFeed {
    boolean isCountdownEnabled();

    int getCountdownSeconds();
}

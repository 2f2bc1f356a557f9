package app.media;

/**
 * The state of one video ad's playback: its length from the ad, and whether it played to the end.
 */
public class VideoPlayer {
    private int duration;
    private boolean completed;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void markCompleted() {
        completed = true;
    }

    public boolean isCompleted() {
        return completed;
    }
}

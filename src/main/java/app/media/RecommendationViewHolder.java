/*
 * Binds a unit into a card by loading its thumbnail from the image URL and applying colors.
 * setCountdownMillis must be called before startCountdown, since the timer uses the stored
 * duration and only setCountdownMillis makes the timer layout visible. When the countdown ends,
 * the card shows its close state and clicks itself, so the card's own click listener decides what
 * happens next.
 */
package app.media;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valvozo.android.R;
import com.valvozo.android.ui.CountdownTimerLayout;

/**
 * Card for a recommended video. The first card of a countdown feed counts down and then plays
 * its video, as if chosen.
 */
public class RecommendationViewHolder extends ItemViewHolder<UnitsResponse.Unit> {
    private final CountdownTimerLayout timerLayout;
    private final ImageView thumbnail;
    private CountDownTimer timer;
    /**
     * 0 until setCountdownMillis is called; a timer started with 0 finishes right away and clicks
     * the card.
     */
    private int countdownMillis;

    public RecommendationViewHolder(View itemView) {
        super(itemView);
        timerLayout = itemView.findViewById(R.id.ctlAutoPlayTimer);
        thumbnail = itemView.findViewById(R.id.ivVideoThumbnail);
    }

    @Override
    public void bindContent(UnitsResponse.Unit recommendation) {
        super.bindContent(recommendation);
        if (!TextUtils.isEmpty(recommendation.getImageUrl())) {
            ImageLoader.create(thumbnail.getContext()).loadInto(recommendation.getImageUrl(), thumbnail, null);
        }
        applyColors();
    }

    public void setCountdownMillis(int millis) {
        countdownMillis = millis;
        timerLayout.setTotalMillis(millis);
        timerLayout.setVisibility(View.VISIBLE);
    }

    public void startCountdown() {
        // Cancels any running timer first, so a restart never leaves two timers that both click
        // the card.
        stopCountdown();
        // Ticks every 100 ms and sets the progress to the remaining milliseconds, for example
        // about 4900 after the first tick of a 5000 ms countdown.
        timer = new CountDownTimer(countdownMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerLayout.setProgress((int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timerLayout.showCloseState();
                // performClick runs the card's click listener as if the user had chosen it.
                itemView.performClick();
            }
        }.start();
    }

    public void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field makes a second stopCountdown call do nothing.
            timer = null;
        }
    }
}

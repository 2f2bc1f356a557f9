/*
 * Draws a countdown as a progress bar with a seconds label that can switch to a close button.
 * setTotalMillis sets the range and fills the bar; setProgress then moves the bar and label as
 * time runs down; showCloseState swaps the label for the close button. A "small" style attribute
 * swaps in smaller drawables and text.
 */
package com.valvozo.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvozo.android.R;

import java.util.Locale;

import app.media.UiUtils;

public class CountdownTimerLayout extends FrameLayout {
    private ProgressBar progressBar;
    private ImageView closeButton;
    private View progressBackground;
    private TextView timerText;
    private int totalMillis;

    public CountdownTimerLayout(Context context) {
        // Every constructor funnels into the four-argument one, which inflates the children and
        // applies attributes.
        this(context, null, 0, 0);
    }

    public CountdownTimerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public CountdownTimerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CountdownTimerLayout(Context context,
                                AttributeSet attrs,
                                int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(context).inflate(R.layout.color_tv_countdown_timer, this, true);
        progressBar = findViewById(R.id.pbTimer);
        timerText = findViewById(R.id.tvTimer);
        closeButton = findViewById(R.id.ivClose);
        progressBackground = findViewById(R.id.progressBackground);
        applyAttributes(context, attrs, defStyleAttr);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Views created in code have no attribute set and keep the layout's default look.
        if (attrs == null) return;

        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.CountdownTimerLayout, defStyleAttr, 0);

        try {
            boolean small = attributes.getBoolean(R.styleable.CountdownTimerLayout_small, false);
            if (small) {
                Drawable progress;
                Drawable background;
                // Context.getDrawable exists from Lollipop; older versions load the same drawables
                // through the deprecated Resources calls.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progress = context.getDrawable(R.drawable.color_tv_small_counter);
                    background = context.getDrawable(R.drawable.color_tv_small_counter_background);
                    this.progressBar.setBackground(background);
                } else {
                    //noinspection deprecation
                    progress = context.getResources().getDrawable(R.drawable.color_tv_small_counter);
                    //noinspection deprecation
                    background = context.getResources()
                            .getDrawable(R.drawable.color_tv_small_counter_background);
                    //noinspection deprecation
                    this.progressBar.setBackgroundDrawable(background);
                }
                this.progressBar.setProgressDrawable(progress);
                // setTextSize takes scaled pixels, so the small label is 9 sp.
                this.timerText.setTextSize(9);
            }
        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            attributes.recycle();
        }
    }

    /**
     * Time in milliseconds of the counter.
     * We must call this before we make use of setProgress.
     * @param millis total counter time
     */
    public void setTotalMillis(int millis) {
        totalMillis = millis;
        // The label shows whole seconds, truncated: 15000 ms shows 15, and 15999 ms also shows 15.
        timerText.setText(String.format(Locale.US, "%d", millis / 1000));
        // Max and progress both equal the total, so the bar starts full and its units are
        // milliseconds.
        progressBar.setMax(totalMillis);
        progressBar.setProgress(totalMillis);
    }

    /**
     * Returns the total counter time.
     * @return total counter time in milliseconds.
     */
    public int getTotalMillis() {
        return totalMillis;
    }

    /**
     * Sets the progress millis.
     * This will remove time from the counter
     * @param millis value to set in the counter
     */
    public void setProgress(int millis) {
        progressBar.setProgress(millis);

        // Seconds round up so the label reads 1, not 0, during the last second: 4200 ms shows 5,
        // 999 ms shows 1 and 0 ms shows 1.
        int seconds = (millis / 1000) + 1;
        int totalSeconds = totalMillis / 1000;
        // At the very start the rounding overshoots, so 15000 of 15000 ms gives 16, which is
        // capped to 15. If setTotalMillis was never called, the cap is 0.
        if (seconds > totalSeconds) {
            seconds = totalSeconds;
        }
        timerText.setText(String.valueOf(seconds));
    }

    public void showCloseState() {
        timerText.setVisibility(GONE);
        closeButton.setVisibility(VISIBLE);
        // The bar is emptied so the close state reads as time run out.
        progressBar.setProgress(0);
    }

    public void hideControls() {
        // The timer label is left as it is; only the close button, the bar and its background are
        // hidden.
        closeButton.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        progressBackground.setVisibility(GONE);
    }

    public void showControls() {
        closeButton.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        progressBackground.setVisibility(VISIBLE);
    }
}

package com.valvozo.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.R;

import app.media.UnitAction;

/**
 * The button of a featured unit: a text on a rounded background.
 */
public class ActionButtonView extends LinearLayout {
    private TextView textView;
    private UnitAction action;

    public ActionButtonView(Context context) {
        this(context, null);
    }

    public ActionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.color_tv_action_button, this, true);
        textView = findViewById(R.id.tvActionText);
    }

    // With animate, the button fades in when it is shown.
    public void setAction(UnitAction action, boolean animate) {
        this.action = action;
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }
}

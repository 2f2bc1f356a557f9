package com.valvozo.android.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvozo.android.R;

/**
 * Covers the whole window with a loading indicator: translucent over the screen, or opaque while
 * the screen is still being built. The removed-listener hears when it goes.
 */
public class OverlayFragment extends Fragment {
    private static final String TRANSLUCENT = "translucent";

    private Callbacks.OnCompleteListener onRemovedListener;

    public static OverlayFragment newInstance(boolean translucent) {
        OverlayFragment fragment = new OverlayFragment();
        Bundle args = new Bundle();
        args.putBoolean(TRANSLUCENT, translucent);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnRemovedListener(Callbacks.OnCompleteListener listener) {
        onRemovedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.color_tv_layout_progress, container, false);
        boolean translucent = getArguments() != null && getArguments().getBoolean(TRANSLUCENT);
        view.setBackgroundResource(translucent ? R.color.color_tv_black_overlay : R.color.color_tv_black);
        // Touches stop here, so nothing under the overlay is reached; it never takes the focus,
        // so its removal moves no focus (which would start another animation on the new holder).
        view.setClickable(true);
        view.setFocusable(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (onRemovedListener != null) {
            onRemovedListener.onComplete();
            onRemovedListener = null;
        }
    }
}

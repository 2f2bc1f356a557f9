/*
 * Presents each Canal as a leanback ImageCardView that shows its name and its logo. Glide loads
 * the logo from logo_easy.
 */
package com.veltalin.free.voluteonfree;

import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;

/**
 * A card for a Canal: its logo and name.
 */
public class CardPresenterCanales extends Presenter {
    private static final int CARD_WIDTH = 313;
    private static final int CARD_HEIGHT = 176;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        // Focusable in both modes so that D-pad and touch navigation can both select the card.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setBackgroundColor(parent.getResources().getColor(R.color.default_background));
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Canal canal = (Canal) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setTitleText(canal.getNombre());
        // Fixes the image area at 313 by 176 pixels before loading, so every card in a row has the
        // same size.
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        Glide.with(viewHolder.view.getContext())
                .load(canal.getLogo_easy())
                .error(R.drawable.movie)
                .into(cardView.getMainImageView());
    }

    /**
     * Clears the image so a recycled card never shows the previous channel's logo while the new
     * one loads.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ImageCardView) viewHolder.view).setMainImage(null);
    }
}

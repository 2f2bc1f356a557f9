/*
 * Shows the featured unit's image and, once the image is in, widens itself and reveals an action
 * button. bind loads the image. On success it hides the overlay, animates the width to 400 dp over
 * 800 ms, and only then sets up the button and reports onLoaded. A failed load removes the overlay
 * first and then reports onFailed, so the caller learns of either outcome only after the overlay
 * is dealt with. getContext is cast to Activity, so the layout must be inflated by an activity.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvozo.android.R;
import com.valvozo.android.ui.widgets.ActionButtonView;

import app.media.AdResponse;
import app.media.ImageLoader;
import app.media.OverlayManager;
import app.media.ContentRecommendation;
import app.media.UiUtils;
import app.media.UnitAction;
import app.media.UnitsResponse;
import app.media.ViewAnimations;

public class FeaturedUnitLayout extends RelativeLayout {
    private ImageView featuredImage;
    private ImageLoader.ImageCallback listener;
    private ActionButtonView actionButton;

    public FeaturedUnitLayout(Context context) {
        super(context);
        init(context);
    }

    public FeaturedUnitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeaturedUnitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FeaturedUnitLayout(Context context,
                              AttributeSet attrs,
                              int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Inflating into this view itself makes the image and button its own descendants, found
        // below by ID.
        LayoutInflater.from(getContext()).inflate(R.layout.color_tv_layout_featured_ad, this, true);
        featuredImage = findViewById(R.id.ivFeaturedAd);
        actionButton = findViewById(R.id.btnAction);
    }

    /**
     * The listener is kept for the load callbacks. With no image URL nothing is loaded, and the
     * unit is treated as a failed load.
     */
    public void bind(UnitsResponse.Unit unit, ImageLoader.ImageCallback listener) {
        this.listener = listener;
        String imageUrl = getImageUrl(unit);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.create(getContext())
                    .loadInto(imageUrl, featuredImage, createImageLoadCallback(this, unit));
        } else {
            reportLoadFailure();
        }
    }

    private String getImageUrl(UnitsResponse.Unit unit) {
        String imageUrl = null;
        // Only content items and ad units carry an image URL; any other unit type yields null
        // here.
        if (unit instanceof ContentRecommendation.ContentItem) imageUrl = ((ContentRecommendation.ContentItem) unit).getImageUrl();
        else if (unit instanceof AdResponse.AdUnit) imageUrl = ((AdResponse.AdUnit) unit).getImageUrl();
        return imageUrl;
    }

    private ImageLoader.ImageCallback createImageLoadCallback(final FeaturedUnitLayout layout,
                                                              final UnitsResponse.Unit unit) {
        return new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded() {
                // The overlay is hidden before the widening animation, so the image is visible
                // while the layout grows.
                OverlayManager.hideOverlay((Activity) getContext());
                ViewAnimations.animateWidth(layout, UiUtils.dpToPx(400), 800,
                        new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The button and the caller's callback wait for the animation to
                                // end, so the caller acts on the final width.
                                setUpActionButton(unit);
                                listener.onLoaded();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
            }

            @Override
            public void onFailed() {
                reportLoadFailure();
            }
        };
    }

    private void reportLoadFailure() {
        Activity activity = (Activity) getContext();
        // onFailed runs only once removeOverlay completes, which is when the caller starts the
        // grid countdown.
        OverlayManager.removeOverlay(activity, new Callbacks.OnCompleteListener() {
            @Override
            public void onComplete() {
                listener.onFailed();
            }
        });
    }

    private void setUpActionButton(UnitsResponse.Unit unit) {
        UnitAction action = unit.getAction();
        // A unit without an action leaves the button's visibility unchanged.
        if (action != null) {
            actionButton.setAction(action, false);
            // Only ad units have their label replaced with the text from UiUtils.getActionText.
            if (unit instanceof AdResponse.AdUnit) {
                String text = UiUtils.getActionText((AdResponse.AdUnit) unit);
                actionButton.setText(text);
            }
            actionButton.setVisibility(VISIBLE);
        }
    }
}

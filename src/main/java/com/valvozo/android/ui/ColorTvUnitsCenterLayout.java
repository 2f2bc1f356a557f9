/*
 * Shows a grid of units with an optional featured unit beside it and manages remote-control focus
 * between them. show stores the activity and content, wires the close button, covers the screen
 * with an opaque overlay and attaches the adapter. refresh then runs once the adapter's first page
 * is enough or its load state ends. With a featured unit, the grid stays unfocusable until the
 * featured image loads or fails; without one, the overlay is removed first. Clicks go through
 * ClickRouter, which may open a subscription form as a fragment, and the back key later returns
 * focus to the view that opened it.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvozo.android.R;
import com.valvozo.android.ServiceLocator;

import app.media.AdResponse;
import app.media.ClickRouter;
import app.media.ImageLoader;
import app.media.OverlayManager;
import app.media.RecommendationAdapter;
import app.media.ContentRecommendation;
import app.media.SubscriptionFragment;
import app.media.UnitsResponse;
import app.media.ViewAnimations;

public class ColorTvUnitsCenterLayout extends RelativeLayout {
    private Context context;

    /*
     * Dependencies
     */
    private Activity activity;
    private UnitsResponse content;
    private RecommendationAdapter adapter;

    /*
     * Subviews
     */
    private RecyclerView unitsRecycler;
    private FeaturedUnitLayout featuredLayout;
    /**
     * Shown briefly after a play/pause press on a content item, then scaled away.
     */
    private View favoriteImage;
    private ImageView closeButton;
    /**
     * Non-null only while a subscription form opened here is on screen; the back key clears it.
     */
    private SubscriptionFragment subscriptionFragment;
    /**
     * The view whose click opened the subscription form; it is given focus again after the form
     * closes.
     */
    private View lastFocusedView;

    /*
     * Attributes
     */
    private boolean keyHandled = false;

    /*
     * Callbacks
     */
    private RecommendationAdapter.ItemClickListener unitClickListener;
    private View.OnClickListener featuredClickListener;
    private ClickRouter.ItemClickListener subscriptionListener;
    private RecommendationAdapter.LoadState adapterListener;

    /*
     * Layout manager
     */
    private FocusGridLayoutManager gridLayoutManager;

    /*
     *  Constructors
     */

    public ColorTvUnitsCenterLayout(Context context) {
        super(context);
        init(context);
    }

    public ColorTvUnitsCenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorTvUnitsCenterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ColorTvUnitsCenterLayout(Context context,
                                    AttributeSet attrs,
                                    int defStyleAttr,
                                    int defStyle) {
        super(context, attrs, defStyleAttr, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(
                R.layout.color_tv_layout_grid_units_center,
                this, true);
        this.context = context;
        // Inflate subviews
        unitsRecycler = findViewById(R.id.rvGrid);
        // Clears any child views left in the recycler before its layout manager and adapter are
        // set.
        unitsRecycler.removeAllViews();
        closeButton = findViewById(R.id.ivClose);
        featuredLayout = findViewById(R.id.layoutFeaturedAd);
        favoriteImage = findViewById(R.id.ivFavoriteImage);

        // The listeners are built once here. They read activity and content when a click happens,
        // so they use whatever show last stored, and a click before show has nothing to route
        // with.
        setupCallbacks();
        setupRecycler();
    }

    private void setupCallbacks() {
        unitClickListener = createItemClickListener();

        featuredClickListener = createFeaturedClickListener();

        subscriptionListener = createSubscriptionListener();

        adapterListener = createAdapterListener();
    }

    @NonNull
    private RecommendationAdapter.ItemClickListener createItemClickListener() {
        return new RecommendationAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, UnitsResponse.Unit unit) {
                // subscriptionListener is passed along so a unit that needs a form can open one
                // over this layout.
                ClickRouter.route(activity, view, unit, subscriptionListener);
            }
        };
    }

    @NonNull
    private View.OnClickListener createFeaturedClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickRouter.route(activity, view, content.getFeaturedUnit(), subscriptionListener);
            }
        };
    }

    @NonNull
    private ClickRouter.ItemClickListener createSubscriptionListener() {
        return new ClickRouter.ItemClickListener() {
            @Override
            public void onItemClick(View view, AdResponse.AdUnit unit) {
                // Focus is taken from the grid and the featured unit so the remote cannot move
                // behind the form.
                disableFocus();
                lastFocusedView = view;
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                subscriptionFragment = SubscriptionFragment.newInstance(unit);
                // The back-stack entry lets the back key remove the fragment; dispatchKeyEvent
                // watches that same back press to restore focus.
                transaction.addToBackStack(null);
                transaction.add(R.id.layoutSubscriptionFragment, subscriptionFragment);
                transaction.commit();
            }
        };
    }

    private RecommendationAdapter.LoadState createAdapterListener() {
        return new RecommendationAdapter.LoadState() {
            @Override
            public void markEnded() {
                // Keeps the base behaviour and then runs refresh, so the featured or fallback path
                // starts when the adapter reports the end of loading.
                super.markEnded();
                refresh();
            }
        };
    }

    private void setupRecycler() {
        // The grid is built with a span count of 2 and scrolls horizontally.
        gridLayoutManager = new FocusGridLayoutManager(context, 2);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        unitsRecycler.setLayoutManager(gridLayoutManager);

        // A fixed size lets the recycler skip re-measuring itself when adapter contents change.
        unitsRecycler.setHasFixedSize(true);
    }

    private void setupCloseButton() {
        gridLayoutManager.setRightView(closeButton);

        closeButton.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus grows the button to 1.2 times its size over 300 ms, and losing
                    // focus shrinks it back.
                    ViewAnimations.animateScale(view, 1f, 1.2f, 300);
                } else {
                    ViewAnimations.animateScale(view, 1.2f, 1f, 300);
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing finishes the whole host activity, not just this layout.
                activity.finish();
            }
        });
    }

    public void show(Activity activity, UnitsResponse content) {
        this.activity = activity;
        this.content = content;
        setupCloseButton();
        // The opaque overlay stays until the featured image loads or the fallback path removes it.
        OverlayManager.showOverlayOpaque(activity);

        adapter = new RecommendationAdapter(content, unitClickListener, adapterListener);
        unitsRecycler.setAdapter(adapter);
        // If the first page is not enough, refresh waits for the adapter listener's markEnded
        // call.
        if (adapter.isFirstPageEnough()) {
            refresh();
        }
    }

    public void refresh() {
        UnitsResponse.Unit featured = content.getFeaturedUnit();
        // Grid focus is blocked until the featured image settles or the overlay is gone, so the
        // remote cannot move around a half-shown screen.
        setGridUnitsFocusable(false);
        if (featured != null) {
            showFeatured(featured);
            // Showing the featured unit is an impression; its click is tracked when it is clicked.
            ServiceLocator.ClientFactory.getInstance().getApiClient().reportImpression(featured);
        } else {
            showFallback();
        }
    }

    private void showFeatured(UnitsResponse.Unit featured) {
        ImageLoader.ImageCallback featuredListener = createFeaturedUnitListener();
        featuredLayout.bind(featured, featuredListener);
        featuredLayout.setOnFocusChangeListener(createFocusListener());
        featuredLayout.setOnClickListener(featuredClickListener);
        featuredLayout.setVisibility(VISIBLE);
    }

    private void showFallback() {
        // The countdown and grid focus start only after removeOverlay reports completion.
        OverlayManager.removeOverlay(activity, new Callbacks.OnCompleteListener() {
            @Override
            public void onComplete() {
                adapter.startCountdown();
                setGridUnitsFocusable(true);
            }
        });
    }

    @NonNull
    private ImageLoader.ImageCallback createFeaturedUnitListener() {
        return new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded() {
                restoreFeatured();
            }

            // On success both the grid and the featured unit become focusable and the featured
            // layout is handed to the layout manager; on failure only the grid does, so the
            // featured slot is skipped by the remote.
            private void restoreFeatured() {
                adapter.startCountdown();
                setGridUnitsFocusable(true);
                featuredLayout.setFocusable(true);
                gridLayoutManager.setLeftView(featuredLayout);
            }

            @Override
            public void onFailed() {
                adapter.startCountdown();
                setGridUnitsFocusable(true);
            }
        };
    }

    @NonNull
    private View.OnFocusChangeListener createFocusListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The elevation animation uses View z, which exists from Lollipop; older versions
                // get only the scale.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.animate()
                            .z(hasFocus ? 6f : 0f)
                            .setDuration(500L)
                            .start();
                }
                // Focused units lift to z 6 and grow to 1.06 times over 500 ms, and both reverse
                // on losing focus.
                if (hasFocus) {
                    ViewAnimations.animateScale(view, 1f, 1.06f, 500);
                } else {
                    ViewAnimations.animateScale(view, 1.06f, 1.f, 500);
                }
            }
        };
    }

    public void disableFocus() {
        setGridUnitsFocusable(false);
        featuredLayout.setFocusable(false);
    }

    public void enableFocus() {
        setGridUnitsFocusable(true);
        featuredLayout.setFocusable(true);
    }

    /**
     * Blocking descendant focusability stops every grid cell from taking focus. The close button
     * follows the grid in both directions, but only enabling touches its clickable flag.
     */
    public void setGridUnitsFocusable(boolean focusable) {
        unitsRecycler.setFocusable(focusable);
        if (focusable) {
            unitsRecycler.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            closeButton.setFocusable(true);
            closeButton.setClickable(true);
        } else {
            closeButton.setFocusable(false);
            unitsRecycler.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!keyHandled) {
            keyHandled = true;
            // keyHandled is never reset, so later key events leave the countdown alone.
            adapter.stopCountdown();
        }

        // The back test ignores the key action, but resetSubscription clears the field, so only
        // the first back event after a form opens runs it. Either way the event still goes on to
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && subscriptionFragment != null) {
            resetSubscription();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the down event is acted on, so one press of play/pause tracks one click, not
            // two.
            UnitsResponse.Unit item = adapter.getFocusedItem();
            // Only content items are tracked and marked; any other focused unit, or none, does
            // nothing here.
            if (item instanceof ContentRecommendation.ContentItem) {
                ServiceLocator.ClientFactory.getInstance().getTracker()
                        .trackClick(item);
                showFavoriteIcon();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void resetSubscription() {
        subscriptionFragment = null;
        restoreFocusAfterSubscriptionFormCloses();
    }

    private void restoreFocusAfterSubscriptionFormCloses() {
        // The 150 ms delay gives the fragment time to leave before focus is re-enabled and handed
        // back to lastFocusedView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enableFocus();
                lastFocusedView.requestFocus();
            }
        }, 150);
    }

    private void showFavoriteIcon() {
        ViewAnimations.animateScale(favoriteImage, 0f, 1f, 200);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            favoriteImage.animate()
                    .z(20)
                    .setDuration(200L)
                    .start();
        }
        favoriteImage.setVisibility(VISIBLE);

        // Removing the pending hide first means repeated presses restart the 1700 ms timer instead
        // of hiding early.
        getHandler().removeCallbacks(hideFavoriteRunnable);
        getHandler().postDelayed(hideFavoriteRunnable, 1700);
    }

    private void hideFavoriteIcon() {
        // Hiding only scales the icon to zero and drops its elevation; its visibility stays
        // VISIBLE.
        ViewAnimations.animateScale(favoriteImage, 1f, 0f, 200);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            favoriteImage.animate().z(0).setDuration(200L).start();
        }
    }

    private Runnable hideFavoriteRunnable = new Runnable() {
        @Override
        public void run() {
            hideFavoriteIcon();
        }
    };
}

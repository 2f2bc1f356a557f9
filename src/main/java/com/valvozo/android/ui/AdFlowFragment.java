/*
 * Runs an ad screen inside a host activity. attach fetches the ad and either finishes the activity
 * when the ad is missing or has no items, or sets the single-ad layout and fills its fragment
 * container. A video ad plays first and leads to a single image or product ad when it completes;
 * other ads show the single ad directly. Fragments already in the container are looked up again by
 * tag instead of being recreated. adManager, the three fragment fields and the shared
 * closeListener carry state between steps, and back presses go through the subscription fragment
 * while it is added.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.valvozo.android.AdListeners;
import com.valvozo.android.R;

import app.media.AdManager;
import app.media.AdResponse;
import app.media.ImageAdFragment;
import app.media.Logger;
import app.media.ProductAdFragment;
import app.media.SingleAdFragment;
import app.media.SubscriptionFragment;
import app.media.VideoConfig;
import app.media.VideoFragment;

public class AdFlowFragment extends AdPlaybackStrategy {

	/**
	 * Replaced by a new manager on each attach and filled with the fetched ad; the methods that
	 * read it assume attach has already run.
	 */
	private AdManager adManager;
	private VideoFragment videoFragment;
	private SingleAdFragment singleAdFragment;
	private SubscriptionFragment subscriptionFragment;

	public static AdPlaybackStrategy newInstance(String placement) {
		AdPlaybackStrategy fragment = new AdFlowFragment();
		fragment.setPlacement(placement);
		return fragment;
	}

	@Override
	public void attach(Activity activity) {
		super.attach(activity);

		// initAd returns true only after it has finished the activity for lack of an ad, so
		// fragments are placed only when an ad with at least one item was stored.
		if (!initAd(activity)) {
			restoreOrShowAd();
		}
	}

	/**
	 * Returns true when the ad was null or empty and the activity was finished. Returns false once
	 * the ad is stored and the single-ad layout, which provides the fragment container, has been
	 * set.
	 */
	private boolean initAd(Activity activity) {
		boolean handled = true;
		adManager = new AdManager();

		AdResponse ad = fetchContent();
		if (ad != null && ad.getItems().size() >= 1) {
			adManager.setAd(ad);
			activity.setContentView(R.layout.color_tv_activity_single_ad);
			handled = false;
		} else {
			Logger.debug("Ad was not available");
			activity.finish();
		}

		return handled;
	}

	private void restoreOrShowAd() {
		// A fragment already in the container means the fragments exist from an earlier run, so
		// their references are found by tag and rewired rather than replaced.
		if (!hasAdFragment()) {
			if (adManager.isVideo()) {
				showVideoFragment();
			} else {
				showSingleAdFragment();
			}
		} else {
			restoreFragments();
		}
	}

	private boolean hasAdFragment() {
		return activity.getFragmentManager().findFragmentById(
				R.id.layoutFragment) != null;
	}

	private void restoreFragments() {
		// Subscription is restored first because the video and single-ad restores check
		// subscriptionFragment to decide whether to mark the subscription shown or to enable
		// close.
		restoreSubscriptionFragment();
		restoreVideoFragment();
		restoreSingleAdFragment();
	}

	private void restoreSubscriptionFragment() {
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(
				"SubscriptionFragment");
		if (fragment != null) {
			subscriptionFragment = (SubscriptionFragment) fragment;
		}
	}

	private void restoreVideoFragment() {
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(
				"VideoFragment");
		if (fragment != null) {
			videoFragment = (VideoFragment) fragment;

			// Config, ad data and callback are set again so the restored video reports to this
			// instance and its adManager.
			configureVideoFragment();

			if (subscriptionFragment != null) {
				videoFragment.setSubscriptionShown(true);
			}
		}
	}

	private void restoreSingleAdFragment() {
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(
				"SingleAdFragment");
		if (fragment != null) {
			singleAdFragment = (SingleAdFragment) fragment;
			// The restored single ad's close button is rewired to this instance's closeListener.
			singleAdFragment.setCloseListener(closeListener);

			if (subscriptionFragment != null) {
				singleAdFragment.setCloseEnabled(true);
			}
		}
	}

	private void showVideoFragment() {
		FragmentTransaction transaction = activity.getFragmentManager()
				.beginTransaction();

		videoFragment = VideoFragment.newInstance(placement);
		// Configuration comes before replace and commit so the instance being added already
		// carries its config and callback.
		configureVideoFragment();
		transaction.replace(R.id.layoutFragment, videoFragment, "VideoFragment");
		transaction.commit();
	}

	private void configureVideoFragment() {
		VideoConfig videoConfig = withDefaults(adManager.getAd()
				.getVideoConfig());
		videoFragment.setVideoConfig(videoConfig);
		videoFragment.setAdData(adManager.getAdData());
		videoFragment.setCallback(new VideoFragment.Callback() {
			@Override
			public void onComplete() {
				adManager.markWatched();
				if (!activity.isFinishing()) {
					showSingleAdFragment();
				}
			}

			@Override
			public void onDismiss() {
				videoFragment.pause();

				if (adManager.isClosable()) {
					videoFragment.enableClose();
				}

				showAd(createVideoCallback());
			}
		});
	}

	/**
	 * Fills a zero width with 1475 and a zero height with 950 and leaves non-zero values as they
	 * are, so 0 by 720 becomes 1475 by 720. The object is changed in place, and a null config
	 * comes back as null.
	 */
	private VideoConfig withDefaults(VideoConfig videoConfig) {
		if (videoConfig != null) {
			if (videoConfig.getWidth() == 0) {
				videoConfig.setWidth(1475);
			}
			if (videoConfig.getHeight() == 0) {
				videoConfig.setHeight(950);
			}
		}

		return videoConfig;
	}

	public AdListeners.AdListener createVideoCallback() {
		return new AdListeners.AdListener() {
			@Override
			public void onAdClosed() {
				// empty
			}

			@Override
			public void onAdFinished() {
				videoFragment.release();
			}
		};
	}

	public void showAd(AdListeners.AdListener adListener) {
		// When a subscription is needed the ad manager is not shown; the subscription fragment is
		// added instead, and the listener goes unused on that path.
		if (!adManager.needsSubscription()) {
			adManager.show(activity, adListener);
		} else {
			showSubscriptionFragment();
		}
	}

	private void showSubscriptionFragment() {
		FragmentTransaction transaction = activity.getFragmentManager()
				.beginTransaction();
		subscriptionFragment = SubscriptionFragment.newInstance(adManager
				.getAd());
		// Added rather than replaced, so the video or single-ad fragment stays in the container
		// underneath it.
		transaction.add(R.id.layoutFragment, subscriptionFragment,
				"SubscriptionFragment");
		transaction.commit();
	}

	private boolean isSubscriptionAdded() {
		return subscriptionFragment != null && subscriptionFragment.isAdded();
	}

	private void showSingleAdFragment() {
		FragmentTransaction transaction = activity.getFragmentManager()
				.beginTransaction();

		prepareSingleAdFragment();
		// With no single ad the activity is already finishing, and nothing is put in.
		if (singleAdFragment != null) {
			transaction.replace(R.id.layoutFragment, singleAdFragment,
					"SingleAdFragment");
			transaction.commit();
		}
	}

	private void prepareSingleAdFragment() {
		singleAdFragment = createSingleAdFragment();

		if (singleAdFragment != null) {
			singleAdFragment.setAdData(adManager.getAdData());
			singleAdFragment.setCloseListener(closeListener);
		} else {
			Logger.debug("Unsupported action type");
			activity.finish();
		}
	}

	private SingleAdFragment createSingleAdFragment() {
		// Image type is checked before product type. Any other action type gives null, which
		// prepareSingleAdFragment handles by finishing the activity.
		return adManager.isImageType() ? ImageAdFragment.newInstance(adManager
				.getActionItem())
				: adManager.isProductType() ? ProductAdFragment
						.newInstance(adManager.getActionItem()) : null;
	}

	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closable ads run the fragment's close handling first; in either case showAd then
			// runs with no listener.
			if (adManager.isClosable()) {
				singleAdFragment.onCloseClicked();
			}
			showAd(null);
		}
	};

	@Override
	public void onStop(Activity activity) {
		// Finishes only when the subscription fragment is added and reports itself dismissed.
		if (isSubscriptionAdded() && subscriptionFragment.isDismissed()) {
			activity.finish();
		}
	}

	@Override
	public void onRestart(Activity activity) {
		super.onRestart(activity);

		// isFinished is set by finishAfterVideo, so coming back to an activity whose video was
		// left to play out closes the ad manager and finishes.
		if (adManager.isFinished()) {
			adManager.close();
			activity.finish();
		}
	}

	@Override
	public boolean dispatchKey(Activity activity, KeyEvent event) {
		boolean dispatched = true;
		// Every key event, of any code or action, first pauses an added single ad.
		if (singleAdFragment != null && singleAdFragment.isAdded()) {
			singleAdFragment.pause();
		}

		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// A back key-down during the video with no subscription shown stores false under
			// adWatchedExtraKey on the activity intent.
			if (isVideoAdded() && !isSubscriptionAdded()) {
				activity.getIntent().putExtra("adWatchedExtraKey", false);
			}
		}

		// While the subscription is shown, back first navigates inside it, then closes the current
		// ad, once per press (on key down); both events count as handled.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& isSubscriptionAdded()) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (subscriptionFragment.canGoBack()) {
					subscriptionFragment.goBack();
				} else {
					handleBackPress();
				}
			}
		} else {
			// Back is consumed here only when the ad manager disables it. Allowed back and all
			// other keys get the superclass result.
			dispatched = (event.getKeyCode() == KeyEvent.KEYCODE_BACK && adManager
					.isBackDisabled())
					|| super.dispatchKey(activity, event);
		}
		return dispatched;
	}

	private void handleBackPress() {
		// Video is checked before the single ad; if neither is added, the press does nothing but
		// still counts as handled.
		if (isVideoAdded()) {
			closeVideo();
		} else if (isSingleAdShowing()) {
			closeSingleAd();
		}
	}

	private boolean isVideoAdded() {
		return videoFragment != null && videoFragment.isAdded();
	}

	public boolean isSingleAdShowing() {
		return singleAdFragment != null && singleAdFragment.isAdded();
	}

	private void closeVideo() {
		// A dismissed subscription lets the video play on to its end, which finishes the activity;
		// otherwise the video is stopped.
		if (subscriptionFragment.isDismissed()) {
			finishAfterVideo();
		} else {
			videoFragment.stop();
			videoFragment.release();
		}
		// subscriptionFragment is non-null here because this path runs only while
		// isSubscriptionAdded holds; it is removed on both branches.
		removeSubscriptionFragment();
	}

	private void removeSubscriptionFragment() {
		FragmentTransaction transaction = activity.getFragmentManager()
				.beginTransaction();
		transaction.remove(subscriptionFragment);
		transaction.commit();
	}

	private void finishAfterVideo() {
		// The finished flag is what onRestart checks. The new callback makes completion finish the
		// activity, and play starts playback again.
		adManager.setFinished(true);
		videoFragment.setCallback(new VideoFragment.Callback() {
			@Override
			public void onComplete() {
				activity.finish();
			}

			@Override
			public void onDismiss() {
				// nothing
			}
		});
		videoFragment.play();
	}

	private void closeSingleAd() {
		removeSubscriptionFragment();
		singleAdFragment.close();
		// The dismissed state is read after the removal has been committed, and only a dismissed
		// subscription finishes the activity.
		if(subscriptionFragment.isDismissed()){
			activity.finish();
		}
		
	}

}

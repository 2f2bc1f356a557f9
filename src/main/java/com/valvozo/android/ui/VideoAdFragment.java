/*
 * Plays a video ad in a fragment placed in the video layout and finishes the activity when the
 * video completes. A missing ad or missing first item finishes the activity at once. Key handling
 * records the ad as not watched when back is pressed during playback.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.view.KeyEvent;

import com.valvozo.android.R;

import app.media.AdResponse;
import app.media.Logger;
import app.media.VideoFragment;
import app.media.VideoPlayer;

public class VideoAdFragment extends AdPlaybackStrategy {

	private VideoPlayer videoPlayer;

	public static AdPlaybackStrategy newInstance(String placement) {
		AdPlaybackStrategy fragment = new VideoAdFragment();
		fragment.setPlacement(placement);
		return fragment;
	}

	@Override
	public void attach(final Activity activity) {
		super.attach(activity);

		AdResponse ad = fetchContent();
		if (ad != null && ad.getItems().get(0) != null) {
			// A player is created only for a positive duration. Otherwise videoPlayer stays null,
			// which dispatchKey treats as still running.
			if (ad.getDuration() > 0) {
				videoPlayer = new VideoPlayer();
				videoPlayer.setDuration(ad.getDuration());
			}
			activity.setContentView(R.layout.color_tv_activity_video);
			VideoFragment videoFragment = VideoFragment.newInstance(placement);

			FragmentTransaction transaction = activity.getFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.layoutFragment, videoFragment);
			transaction.commit();
			videoFragment.setPlayer(videoPlayer);
			videoFragment.setCallback(new VideoFragment.Callback() {
				@Override
				public void onComplete() {
					activity.finish();
				}

				@Override
				public void onDismiss() {
					// Empty
				}
			});
		} else {
			Logger.debug("Video ad was not available");
			activity.finish();
		}
	}

	@Override
	public boolean dispatchKey(Activity activity, KeyEvent event) {
		boolean isBackPress = event.getKeyCode() == KeyEvent.KEYCODE_BACK;
		boolean isVideoRunning = videoPlayer == null || !videoPlayer.isCompleted();
		// Back while the video runs stores false under adWatchedExtraKey on the activity intent,
		// on both key-down and key-up.
		if (isBackPress && isVideoRunning) {
			activity.getIntent().putExtra("adWatchedExtraKey", false);
		}

		// Non-back keys and back after completion return true without reaching the superclass;
		// only back during playback is passed to super.dispatchKey.
		return (!isBackPress || !isVideoRunning)
				|| super.dispatchKey(activity, event);
	}

}

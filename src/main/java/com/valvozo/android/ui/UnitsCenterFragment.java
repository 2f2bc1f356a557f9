/*
 * Sets the units center layout, fetches the ad, and finishes the activity when the ad is null;
 * otherwise it hands the ad to the layout view. The layout is set before that check, so it is in
 * place even when the activity finishes. Restarting polls currency through AdController, and
 * detach drops the layout reference.
 */
package com.valvozo.android.ui;

import android.app.Activity;

import com.valvozo.android.AdController;
import com.valvozo.android.R;

import app.media.AdResponse;
import app.media.Logger;

/**
 * Shows the units center, where the user can browse the available ad units.
 */
public class UnitsCenterFragment extends AdPlaybackStrategy {

	private ColorTvUnitsCenterLayout unitsCenterLayout;
	private AdResponse ad;

	public static UnitsCenterFragment newInstance(String placement) {
		UnitsCenterFragment fragment = new UnitsCenterFragment();
		fragment.setPlacement(placement);
		return fragment;
	}

	@Override
	public void attach(Activity activity) {
		super.attach(activity);

		activity.setContentView(R.layout.color_tv_activity_units_center);

		ad = fetchContent();
		if (ad == null) {
			Logger.debug("Discovery Center ad was not available");
			activity.finish();
		} else {
			unitsCenterLayout = activity
					.findViewById(R.id.layoutUnitsCenter);
			unitsCenterLayout.show(activity, ad);
		}
	}

	@Override
	public void onRestart(Activity activity) {
		super.onRestart(activity);
		AdController.pollCurrency();

	}

	@Override
	public void detach(Activity activity) {
		super.detach(activity);
		unitsCenterLayout = null;
	}

}

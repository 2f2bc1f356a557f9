package com.veltalin.free.voluteonfree;

import com.veltalin.free.voluteonfree.model.VideoItem;

/**
 * Hosts VideoDetailsFragment. Billing (mHelper, launchFlow) and the purchase record are
 * PremiumDetailsActivity's; the item bought is the premium part of the video shown.
 */
public class DetailsActivity extends PremiumDetailsActivity {

    @Override
    protected int layout() {
        return R.layout.activity_details;
    }

    @Override
    protected Premium selectedVideo() {
        VideoItem video = (VideoItem) getIntent().getSerializableExtra(Globals.VIDEO);
        return video == null ? null : video.getPremium();
    }
}

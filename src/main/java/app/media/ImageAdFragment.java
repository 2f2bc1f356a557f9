/*
 * Single-ad fragment that fills its layout with the unit's image as the background; the close and
 * action buttons come from SingleAdFragment.
 */
package app.media;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valvozo.android.R;

/**
 * An ad that is one image.
 */
public class ImageAdFragment extends SingleAdFragment {

    public static ImageAdFragment newInstance(AdResponse.AdUnit item) {
        ImageAdFragment fragment = new ImageAdFragment();
        fragment.setAdData(item);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.color_tv_layout_native_interstitial;
    }

    @Override
    protected void bind(View root) {
        // No load is started for a null or empty URL, which leaves the background as the layout
        // defines it.
        if (!TextUtils.isEmpty(adData.getImageUrl())) {
            ImageLoader.create(getActivity()).loadInto(adData.getImageUrl(),
                    root.findViewById(R.id.ivBackground), null);
        }
    }
}

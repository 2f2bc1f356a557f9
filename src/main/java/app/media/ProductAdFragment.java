/*
 * Single-ad fragment that shows the unit's title, description and price as text and loads its
 * icon; the close and action buttons come from SingleAdFragment.
 */
package app.media;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.android.R;

/**
 * An ad for an app: its icon, title, description and price.
 */
public class ProductAdFragment extends SingleAdFragment {

    public static ProductAdFragment newInstance(AdResponse.AdUnit item) {
        ProductAdFragment fragment = new ProductAdFragment();
        fragment.setAdData(item);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.color_tv_layout_native_engagement;
    }

    @Override
    protected void bind(View root) {
        ((TextView) root.findViewById(R.id.tvAppTitle)).setText(adData.getTitle());
        ((TextView) root.findViewById(R.id.tvAppDescription)).setText(adData.getDescription());
        ((TextView) root.findViewById(R.id.tvAppPrice)).setText(adData.getPrice());
        // The icon load is skipped for a null or empty URL, which leaves the layout's default
        // icon.
        if (!TextUtils.isEmpty(adData.getIconUrl())) {
            ImageLoader.create(getActivity()).loadInto(adData.getIconUrl(),
                    root.findViewById(R.id.ivAppIcon), null);
        }
    }
}

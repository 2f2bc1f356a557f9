/*
 * Pages through screenshot images, repeating the URL list so paging can go on past the last image.
 * Each page inflates its own view, starts loading its image, and hides its spinner once the loader
 * reports success. The pager's setPrimaryItem calls record the current and previous pages for
 * callers to read.
 */
package app.media;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valvozo.android.R;

import java.util.List;

public class ScreenshotPagerAdapter extends PagerAdapter {

    List<String> urls;
    LayoutInflater inflater;
    private View currentView;
    private View previousView;

    public ScreenshotPagerAdapter(Context context, List<String> urls) {
        this.urls = urls;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // A large page count lets the pager cycle through the screenshots repeatedly.
    @Override
    public int getCount() {
        // Each URL appears 100 times, and instantiateItem maps a page back by position modulo the
        // list size. For example, with 3 URLs, page 7 shows URL 1.
        return urls.size() * 100;

    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // previousView changes only when the primary page really changes, since the pager may call
        // this repeatedly for the same page.
        if (currentView != object) {
            previousView = currentView;
        }
        currentView = (View) object;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final int index = position % urls.size();
        final View root = inflater.inflate(R.layout.color_tv_item_screenshot, container, false);
        ImageView ivScreenshot = root.findViewById(R.id.ivScreenshot);
        ivScreenshot.setElevation(5);
        ProgressBar pbScreenshot = root.findViewById(R.id.pbScreenshot);
        String url = urls.get(index);
        // SRC_IN replaces the spinner's own color with the dark gray resource.
        pbScreenshot.getIndeterminateDrawable().setColorFilter(pbScreenshot.getContext().getResources().getColor(R.color.color_tv_dark_gray), PorterDuff.Mode.SRC_IN);
        ImageLoader.create(inflater.getContext()).loadInto(url, ivScreenshot, new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded() {
                super.onLoaded();
                    // The spinner is hidden only on a successful load; no other callback is
                    // overridden here.
                    root.findViewById(R.id.pbScreenshot).setVisibility(View.GONE);
            }

        });
        container.addView(root);
        // The tag holds the raw pager position, not the list index.
        root.setTag(position);
        return root;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, Object object) {
        // Pages are dropped whole, so a page created again inflates and loads its image anew.
        container.removeView((View) object);
    }

    public View getCurrentView() {
        return currentView;
    }

    public View getPreviousView() {
        return previousView;
    }
}

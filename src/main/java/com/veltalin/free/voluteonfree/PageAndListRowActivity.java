/*
 * Shows one BrowseFragment page whose single PageRow opens a VerticalGridFragmentUploads. The
 * page's title comes from the "channelName" extra and its header from the "playlistName" extra.
 * The brand colour comes from MainFragment.color when it is set.
 */
package com.veltalin.free.voluteonfree;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;

/**
 * The page of a channel without playlists: one page row whose page is the uploads grid,
 * VerticalGridFragmentUploads.
 */
public class PageAndListRowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the FragmentManager restores the fragment itself, so replacing it again
        // would create a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PageFragment()).commit();
        }
    }

    public static class PageFragment extends BrowseFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle(getActivity().getIntent().getStringExtra("channelName"));
            // Without a colour string the default brand colour remains.
            if (MainFragment.color != null) {
                setBrandColor(Color.parseColor(MainFragment.color));
            }
            // Every PageRow selected in this browser gets a new uploads grid from this factory.
            getMainFragmentRegistry().registerFragment(PageRow.class, new FragmentFactory<Fragment>() {
                @Override
                public Fragment createFragment(Object row) {
                    return new VerticalGridFragmentUploads();
                }
            });
            ArrayObjectAdapter rows = new ArrayObjectAdapter(new ListRowPresenter());
            // Header id 0; the PageRow is the only row, so the browser opens straight onto the
            // uploads grid.
            rows.add(new PageRow(new HeaderItem(0, getActivity().getIntent().getStringExtra("playlistName"))));
            setAdapter(rows);
        }
    }
}

/*
 * Lets the user search the Canal list passed in as the "listChannels" parcelable extra. Each
 * submitted query rebuilds one result row of matching channels as cards. Clicking a card stores
 * that Canal in VerticalGridFragment.chosenChannel and closes the activity. The screen underneath
 * then finds the choice in that static field.
 */
package com.veltalin.free.voluteonfree;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.util.ArrayList;

/**
 * Searches the channels received as "listChannels" by name. The channel chosen is handed to the
 * channel grid underneath, which opens it as if it had been clicked there.
 */
public class SearchChannelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the FragmentManager
        // restores it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ChannelSearchFragment()).commit();
        }
    }

    public static class ChannelSearchFragment extends androidx.leanback.app.SearchFragment
            implements androidx.leanback.app.SearchFragment.SearchResultProvider {
        private final ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        private ArrayList<Canal> channels;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            channels = getActivity().getIntent().getParcelableArrayListExtra("listChannels");
            // Without the extra, the list is empty and every search returns an empty row.
            if (channels == null) {
                channels = new ArrayList<>();
            }
            setSearchResultProvider(this);
            setOnItemViewClickedListener(new OnItemViewClickedListener() {
                @Override
                public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                          RowPresenter.ViewHolder rowViewHolder, Row row) {
                    // The result is handed over through a static field instead of an activity
                    // result, so the grid must read it when it resumes.
                    VerticalGridFragment.chosenChannel = (Canal) item;
                    getActivity().finish();
                }
            });
        }

        @Override
        public ObjectAdapter getResultsAdapter() {
            return mRowsAdapter;
        }

        @Override
        public boolean onQueryTextChange(String newQuery) {
            // Typing does not search; results appear only on submit.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Each submit replaces the previous results with exactly one row, which is empty when
            // nothing matches.
            mRowsAdapter.clear();
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenterCanales());
            for (Canal canal : channels) {
                // Case-insensitive substring match: the query "news" matches "World NEWS" because
                // both sides are lower-cased first.
                if (canal.getNombre().toLowerCase().contains(query.toLowerCase())) {
                    listRowAdapter.add(canal);
                }
            }
            // The header shows the query through the search_results string format.
            mRowsAdapter.add(new ListRow(new HeaderItem(getString(R.string.search_results, query)), listRowAdapter));
            return true;
        }
    }
}

/*
 * Shows the query-results fragment as the whole content of this activity.
 */
package com.veltalin.free.voluteonfree;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts VerticalGridFragmentQueries: the results of a query category.
 */
public class VerticalGridQueriesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation, the fragment manager restores the earlier
        // fragment, and replacing it would discard that state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new VerticalGridFragmentQueries()).commit();
        }
    }
}

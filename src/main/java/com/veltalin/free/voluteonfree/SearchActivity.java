/*
 * Fills the activity's content with a SearchFragment, adding it only when the activity starts
 * fresh.
 */
package com.veltalin.free.voluteonfree;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts SearchFragment, the in-channel search.
 */
public class SearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its earlier fragment back from the fragment manager, so this
        // check stops a second one from being added.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SearchFragment()).commit();
        }
    }
}

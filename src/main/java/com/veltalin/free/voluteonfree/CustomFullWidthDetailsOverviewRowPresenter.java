/*
 * A presenter for the details screens' overview row that adds nothing to
 * FullWidthDetailsOverviewRowPresenter. Its constructor passes the description presenter and the
 * logo presenter straight to the parent class.
 */
package com.veltalin.free.voluteonfree;

import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;

/**
 * The details screens' overview row: description, logo (the poster) and actions.
 */
public class CustomFullWidthDetailsOverviewRowPresenter extends FullWidthDetailsOverviewRowPresenter {

    public CustomFullWidthDetailsOverviewRowPresenter(Presenter detailsPresenter,
                                                      DetailsOverviewLogoPresenter logoPresenter) {
        super(detailsPresenter, logoPresenter);
    }
}

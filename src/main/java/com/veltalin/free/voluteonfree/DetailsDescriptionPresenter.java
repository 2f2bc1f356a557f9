/*
 * Fills the title and body of the details overview. It checks which of three model types the bound
 * item is and reads the matching fields.
 */
package com.veltalin.free.voluteonfree;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.veltalin.free.voluteonfree.model.QueryVideoItem;
import com.veltalin.free.voluteonfree.model.VideoItem;

/**
 * Title and description of a VideoItem, a Premium or a QueryVideoItem in the details overview.
 */
public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object item) {
        // The branches are mutually exclusive; any other item type sets neither text.
        if (item instanceof VideoItem) {
            viewHolder.getTitle().setText(((VideoItem) item).getTitle());
            viewHolder.getBody().setText(((VideoItem) item).getDescription());
        } else if (item instanceof Premium) {
            viewHolder.getTitle().setText(((Premium) item).getName());
            viewHolder.getBody().setText(((Premium) item).getDescription());
        } else if (item instanceof QueryVideoItem) {
            // A search result keeps its title and description inside its snippet, not on the item
            // itself.
            viewHolder.getTitle().setText(((QueryVideoItem) item).getSnippet().getTitle());
            viewHolder.getBody().setText(((QueryVideoItem) item).getSnippet().getDescription());
        }
    }
}

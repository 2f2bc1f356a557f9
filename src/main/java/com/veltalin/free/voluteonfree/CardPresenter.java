/*
 * Builds leanback image cards and binds them to several item types. Each card hides its content
 * text, shows a single-line marquee title, and switches its background between a default and a
 * selected color when selection changes. Binding picks a title and an image source for each item
 * type and loads the image with Glide at a fixed size, showing a default drawable when loading
 * fails; unbinding clears the images. The two colors are static and refreshed each time a view
 * holder is created, so every card of every presenter uses the last values read.
 */
package com.veltalin.free.voluteonfree;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltalin.free.voluteonfree.model.AllVideosItem;
import com.veltalin.free.voluteonfree.model.PlaylistVideoItem;
import com.veltalin.free.voluteonfree.model.QueryVideoItem;
import com.veltalin.free.voluteonfree.model.VideoItem;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an ImageCardView.
 */
public class CardPresenter extends Presenter {
    private static final String TAG = "CardPresenter";

    /**
     * Static, so every CardPresenter and every card reads the values set by the most recent
     * onCreateViewHolder.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    /**
     * Glide shows this when a load fails; it is reloaded with each new view holder.
     */
    private Drawable mDefaultCardImage;

    /**
     * Passed to setMainImageDimensions for each bound item type, so all loaded images share one
     * size.
     */
    private static final int CARD_WIDTH=450;
    private static final int CARD_HEIGHT=253;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        Log.d(TAG, "onCreateViewHolder");
        // Both colors are read again on every call and overwrite the static values used by cards
        // created earlier.
        sDefaultBackgroundColor = parent.getResources().getColor(
                R.color.default_background);
        // MainFragment.color must be a string that Color.parseColor accepts, such as #RRGGBB, or
        // card creation throws IllegalArgumentException.
        sSelectedBackgroundColor = Color.parseColor(MainFragment.color);
        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.movie);

        // The override recolors the card before passing the selection to the superclass, so the
        // background follows selection without a separate listener.
        ImageCardView cardView = new ImageCardView(parent.getContext())
        {
            @Override
            public void setSelected(boolean selected) {

                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        // Focusable in both key and touch mode so the card can take focus either way.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,0,0);
        cardView.setLayoutParams(layoutParams);
        TextView tv=((TextView) cardView.findViewById(R.id.content_text));
        // The content line is hidden, leaving only the title in the info area; the title stays on
        // one line with marquee ellipsizing when it is too long.
        tv.setVisibility(View.GONE);
        ((TextView) cardView.findViewById(R.id.title_text)).setSingleLine(true);
        ((TextView) cardView.findViewById(R.id.title_text)).setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // New cards start in the unselected color.
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
        // The info field is colored as well so the whole card changes, not only the area around
        // the image.
        view.findViewById(R.id.info_field).setBackgroundColor(color);

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // An item of none of the listed types sets nothing, so the card keeps the title from its
        // previous bind, because unbinding clears only the images.
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        // Movie cards load an image only when there is a card image URL. Otherwise only the title
        // is set, and the image stays as onUnbindViewHolder cleared it.
        if (item instanceof Movie) {
            Movie movie = (Movie) item;
            cardView.setTitleText(movie.getTitle());
            if (movie.getCardImageUrl() != null) {
                // Dimensions are set only together with an image URL, so a movie without one keeps
                // whatever image size the card already had.
                cardView.setMainImageDimensions(CARD_WIDTH,CARD_HEIGHT);
                Glide.with(viewHolder.view.getContext())
                        .load(movie.getCardImageUrl())
                        .centerCrop()
                        .error(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            }
        } else if (item instanceof Premium) {
            Premium movie = (Premium) item;
            // Premium items are bound only when they have a name; a nameless one gets no title, no
            // size and no image. A named one loads getImage() with no check for null.
            if (movie.getName() != null) {
                cardView.setTitleText(movie.getName());
                cardView.setMainImageDimensions(CARD_WIDTH,CARD_HEIGHT);
                Glide.with(viewHolder.view.getContext())
                        .load(movie.getImage())
                        .centerCrop()
                        .error(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            }

        } else if (item instanceof PlaylistVideoItem) {
            PlaylistVideoItem playList = (PlaylistVideoItem) item ;
            Log.d(TAG, "onBindViewHolder");
            // Playlist items load the medium thumbnail. Without one (a private or deleted video)
            // no image is loaded.
            cardView.setTitleText(playList.getSnippet().getTitle());
            cardView.setMainImageDimensions(CARD_WIDTH,CARD_HEIGHT);
            // Only the medium thumbnail is used here; the larger sizes are not tried.
            if (playList.getSnippet().getThumbnails() != null && playList.getSnippet().getThumbnails().getMedium() != null) {
                Glide.with(viewHolder.view.getContext())
                        .load(playList.getSnippet().getThumbnails().getMedium().getUrl())
                        .centerCrop()
                        .error(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            }
        } else if (item instanceof QueryVideoItem) {
            QueryVideoItem playList = (QueryVideoItem) item ;
            Log.d(TAG, "onBindViewHolder");
            cardView.setTitleText(playList.getSnippet().getTitle());
            cardView.setMainImageDimensions(CARD_WIDTH,CARD_HEIGHT);
            // Thumbnails are tried largest first: maxres, standard, high, medium, then def, and
            // the first non-null one is loaded. A snippet with only high and medium loads high;
            // with none of them no image is set.
            if(playList.getSnippet().getThumbnails().getMaxres()!=null) {
                Glide.with(viewHolder.view.getContext())
                        .load(playList.getSnippet().getThumbnails().getMaxres().getUrl())
                        .centerCrop()
                        .error(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            }else if(playList.getSnippet().getThumbnails().getStandard()!=null){
                Glide.with(viewHolder.view.getContext())
                        .load(playList.getSnippet().getThumbnails().getStandard().getUrl())
                        .centerCrop()
                        .error(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            }else if(playList.getSnippet().getThumbnails().getHigh()!=null){
                Glide.with(viewHolder.view.getContext())
                        .load(playList.getSnippet().getThumbnails().getHigh().getUrl())
                        .centerCrop()
                        .error(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            }else if(playList.getSnippet().getThumbnails().getMedium()!=null){
                Glide.with(viewHolder.view.getContext())
                        .load(playList.getSnippet().getThumbnails().getMedium().getUrl())
                        .centerCrop()
                        .error(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            }else if(playList.getSnippet().getThumbnails().getDef()!=null){
                Glide.with(viewHolder.view.getContext())
                        .load(playList.getSnippet().getThumbnails().getDef().getUrl())
                        .centerCrop()
                        .error(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            }
        }else if (item instanceof VideoItem) {

            VideoItem playList = (VideoItem) item ;
            Log.d(TAG, "onBindViewHolder");
            cardView.setTitleText(playList.getTitle());
            cardView.setMainImageDimensions(CARD_WIDTH,CARD_HEIGHT);
            // A direct image URL takes priority over thumbnails, and without either no image is
            // loaded.
            if(playList.getImage()!=null) {
                Glide.with(viewHolder.view.getContext())
                        .load(playList.getImage())
                        .centerCrop()
                        .error(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            }else if(playList.getThumbnails()!=null){
                // When thumbnails are used, they follow the same maxres, standard, high, medium,
                // def order as query items.
                if(playList.getThumbnails().getMaxres()!=null) {
                    Glide.with(viewHolder.view.getContext())
                            .load(playList.getThumbnails().getMaxres().getUrl())
                            .centerCrop()
                            .error(mDefaultCardImage)
                            .into(cardView.getMainImageView());
                }else if(playList.getThumbnails().getStandard()!=null){
                    Glide.with(viewHolder.view.getContext())
                            .load(playList.getThumbnails().getStandard().getUrl())
                            .centerCrop()
                            .error(mDefaultCardImage)
                            .into(cardView.getMainImageView());
                }else if(playList.getThumbnails().getHigh()!=null){
                    Glide.with(viewHolder.view.getContext())
                            .load(playList.getThumbnails().getHigh().getUrl())
                            .centerCrop()
                            .error(mDefaultCardImage)
                            .into(cardView.getMainImageView());
                }else if(playList.getThumbnails().getMedium()!=null){
                    Glide.with(viewHolder.view.getContext())
                            .load(playList.getThumbnails().getMedium().getUrl())
                            .centerCrop()
                            .error(mDefaultCardImage)
                            .into(cardView.getMainImageView());
                }else if(playList.getThumbnails().getDef()!=null){
                    Glide.with(viewHolder.view.getContext())
                            .load(playList.getThumbnails().getDef().getUrl())
                            .centerCrop()
                            .error(mDefaultCardImage)
                            .into(cardView.getMainImageView());
                }
            }
        }else if (item instanceof AllVideosItem) {
            AllVideosItem playList = (AllVideosItem) item ;
            Log.d(TAG, "onBindViewHolder");
            cardView.setTitleText(playList.getSnippet().getTitle());
            cardView.setMainImageDimensions(CARD_WIDTH,CARD_HEIGHT);
            // Uses the same maxres-to-def fallback as query items, reading thumbnails from the
            // snippet.
            if(playList.getSnippet().getThumbnails().getMaxres()!=null) {
                Glide.with(viewHolder.view.getContext())
                        .load(playList.getSnippet().getThumbnails().getMaxres().getUrl())
                        .centerCrop()
                        .error(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            }else if(playList.getSnippet().getThumbnails().getStandard()!=null){
                Glide.with(viewHolder.view.getContext())
                        .load(playList.getSnippet().getThumbnails().getStandard().getUrl())
                        .centerCrop()
                        .error(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            }else if(playList.getSnippet().getThumbnails().getHigh()!=null){
                Glide.with(viewHolder.view.getContext())
                        .load(playList.getSnippet().getThumbnails().getHigh().getUrl())
                        .centerCrop()
                        .error(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            }else if(playList.getSnippet().getThumbnails().getMedium()!=null){
                Glide.with(viewHolder.view.getContext())
                        .load(playList.getSnippet().getThumbnails().getMedium().getUrl())
                        .centerCrop()
                        .error(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            }else if(playList.getSnippet().getThumbnails().getDef()!=null){
                Glide.with(viewHolder.view.getContext())
                        .load(playList.getSnippet().getThumbnails().getDef().getUrl())
                        .centerCrop()
                        .error(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            }
        }else if (item instanceof SeeMoreUploads) {
            SeeMoreUploads sm = (SeeMoreUploads) item ;
            cardView.setTitleText(sm.getTitle());
            cardView.setMainImageDimensions(CARD_WIDTH,CARD_HEIGHT);
            // Integer.valueOf turns getImage() into an Integer, which Glide loads as a drawable
            // resource id rather than a URL; this branch always loads, with no null check.
            Glide.with(viewHolder.view.getContext())
                    .load(Integer.valueOf(sm.getImage()))
                    .centerCrop()
                    .error(mDefaultCardImage)
                    .into(cardView.getMainImageView());

        }else if (item instanceof SeeMoreQueries) {
            SeeMoreQueries sm = (SeeMoreQueries) item ;
            cardView.setTitleText(sm.getTitle());
            cardView.setMainImageDimensions(CARD_WIDTH,CARD_HEIGHT);
            // The same resource-id loading as the uploads card.
            Glide.with(viewHolder.view.getContext())
                    .load(Integer.valueOf(sm.getImage()))
                    .centerCrop()
                    .error(mDefaultCardImage)
                    .into(cardView.getMainImageView());

        }else if (item instanceof SeeMoreAllVideos) {
            SeeMoreAllVideos sm = (SeeMoreAllVideos) item ;
            cardView.setTitleText(sm.getTitle());
            cardView.setMainImageDimensions(CARD_WIDTH,CARD_HEIGHT);
            // The same resource-id loading as the other see-more cards.
            Glide.with(viewHolder.view.getContext())
                    .load(Integer.valueOf(sm.getImage()))
                    .centerCrop()
                    .error(mDefaultCardImage)
                    .into(cardView.getMainImageView());

        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Only the badge and main image are cleared; the title stays until the next bind sets it.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}

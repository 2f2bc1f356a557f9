/*
 * Supplies a focusable two-column grid of ad and recommendation cards from a UnitsResponse,
 * growing the item list page by page. The constructor and focus changes start page requests
 * through loadMoreItems. Its callback appends the page, restores or holds back the odd item, marks
 * new positions unreported, and notifies the RecyclerView. Binding ties each holder to its
 * position: it sets focus and click listeners, sets up the countdown on the first recommendation
 * card, slides new cards in, and reports impressions. LoadState is shared with the caller, which
 * hears through markEnded, on the main thread, that loading has stopped.
 */
package app.media;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.valvozo.android.ColorTvError;
import com.valvozo.android.R;
import com.valvozo.android.ui.FocusGridLayoutManager;
import com.valvozo.android.ItemType;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Feeds a two-column focus grid from a paged UnitsResponse. It fetches more pages as focus reaches
 * the last row and reports each position's impression once. Grid parity is kept by holding back a
 * trailing odd item while further pages may follow.
 */
public class RecommendationAdapter extends RecyclerView.Adapter {
    private final ItemClickListener itemClickListener;
    /**
     * This list is appended to and trimmed through this reference. Every index gets an itemShown
     * entry, which stays false until the position is reported.
     */
    private List<UnitsResponse.Unit> items;
    /**
     * Maps each position to whether its impression was reported. reportVisibleImpressions skips
     * any position without an entry.
     */
    private Map<Integer, Boolean> itemShown;
    private String nextPageToken;
    private final UnitsResponse feed;
    /**
     * The first recommendation holder bound at position 0 under a countdown feed. Once set, it is
     * never replaced.
     */
    private RecommendationViewHolder countdownHolder;
    private int retryCount = 0;
    /**
     * Records a startCountdown call that came before any countdown holder existed; bindCountdown
     * honors it.
     */
    private boolean startPending;
    private final LoadState loadState;
    /**
     * Stays -1 until a card gains focus. After that it holds the last focused position, which
     * bindHolder uses to restore focus.
     */
    private int focusedPosition = -1;
    /**
     * The first position of the latest loaded page. Until a page arrives it is 999, so
     * animateEntrance skips every position below 999.
     */
    private int newItemsStart = 999;
    /**
     * The item held back by stashOddItem. It is re-added ahead of the next page's items.
     */
    private UnitsResponse.Unit pendingItem;
    private FocusGridLayoutManager layoutManager;
    /**
     * Remembers the first view bound at position 0, so initial focus is forced only on that first
     * bind.
     */
    private View firstItemView;
    /**
     * Marks the start of the 700 ms entrance window. It starts at zero, so nothing slides in
     * before the first qualifying load. It is set only when a load ends with neither another fetch
     * nor an end notice.
     */
    private long lastLoadTime;
    /**
     * Lets onFailure send the no-ads end notice at most once.
     */
    private boolean endNotifyAllowed = true;
    // True while a page request (with its retries) is in flight, so focus asks for no second one.
    private boolean loadingMore;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((ItemViewHolder) holder);
    }

    /**
     * Every first-page position is marked unreported before any trimming. A short first page sets
     * exhausted and fetches at once; otherwise a trailing odd item is held back while a token
     * remains. For example, 7 items with a token keep 6 and stash the seventh, while 3 items with
     * a token trigger a fetch instead.
     */
    public RecommendationAdapter(UnitsResponse content, ItemClickListener itemClickListener, LoadState loadState) {
        this.loadState = loadState;
        this.itemClickListener = itemClickListener;
        feed = content;
        nextPageToken = content.getNextPageToken();
        this.items = content.getItems();
        itemShown = new HashMap<>();
        for (int i = 0; i < items.size(); i++) {
            itemShown.put(i, false);
        }

        if (!isFirstPageEnough()) {
            loadState.exhausted = true;
            loadMoreItems();
        } else if (!TextUtils.isEmpty(nextPageToken)) {
            stashOddItem();
        }
    }

    public boolean isFirstPageEnough() {
        // Six or more items, or no further page, counts as enough. For example, 4 items with an
        // empty token is enough.
        return items.size() >= 6 || TextUtils.isEmpty(nextPageToken);
    }

    private void loadMoreItems() {
        // loadingMore is set before the request so focus changes start no second one. Every
        // callback path clears it, and retryLoad sets it again for the repeated request.
        loadingMore = true;
        com.valvozo.android.ServiceLocator.ClientFactory.getInstance().getApiClient().fetchMoreItems(nextPageToken, new RequestCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                loadingMore = false;
                try {
                    UnitsResponse feed = (UnitsResponse) ApiResponse.parse(response.getBody());
                    nextPageToken = feed.getNextPageToken();
                    retryCount = 0;
                    // newItemsStart is taken before the pending item is re-added, so that item
                    // counts as new. With 6 items and one pending item, a 5-item page fills
                    // positions 6 to 11 and leaves 12 items, which is even, so nothing is stashed.
                    newItemsStart = items.size();
                    if (pendingItem != null) {
                        items.add(pendingItem);
                        pendingItem = null;
                    }
                    List<UnitsResponse.Unit> newItems = feed.getItems();
                    items.addAll(newItems);
                    // Applies the parity rule to the combined list. With an empty next token
                    // nothing is held back, so the final page may end odd.
                    stashOddItem();


                    // Covers the re-added item and the new page. An item stashed again here gets
                    // its entry on the load that restores it.
                    for (int i = newItemsStart; i < items.size(); i++) {
                        itemShown.put(i, false);
                    }
                    afterLoaded(newItems);
                } catch (IOException | JSONException e) {
                    retryLoad();
                }
            }

            private void afterLoaded(List<UnitsResponse.Unit> newItems) {
                // Keeps fetching while fewer than six items are held and a token remains.
                // Otherwise it sends the end notice if the constructor found the first page short
                // and no notice has ended loading yet, or else it opens the entrance window. The
                // insert notice goes out in every case.
                if (items.size() < 6 && !TextUtils.isEmpty(nextPageToken)) {
                    loadMoreItems();
                } else if (loadState.exhausted && !loadState.ended) {
                    notifyLoadEnded();
                } else {
                    lastLoadTime = System.currentTimeMillis();
                }
                notifyItemRangeInserted(newItemsStart, items.size() - newItemsStart);
            }

            private void notifyLoadEnded() {
                // markEnded runs on the main thread through the dispatcher, whatever thread
                // delivered the callback.
                com.valvozo.android.ServiceLocator.ClientFactory.getInstance().getThreadDispatcher().execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        loadState.markEnded();
                    }
                });
            }

            @Override
            public void onFailure(HttpResponse response) {
                loadingMore = false;
                try {
                    ApiResponse feed = ApiResponse.parse(response.getBody());
                    // An error response other than NO_ADS is retried. NO_ADS, or a body that
                    // parses to any other response, stops loading, and the end notice is sent only
                    // when fewer than six items are held and none has been sent from here before.
                    if (feed instanceof ErrorResponse && ((ErrorResponse) feed).getCode() != ColorTvError.ErrorCode.NO_ADS.getCode()) {
                        retryLoad();
                    } else if (items.size() < 6 && endNotifyAllowed) {
                        endNotifyAllowed = false;
                        notifyLoadEnded();
                    }
                } catch (JSONException | IOException e) {
                    retryLoad();
                }
            }

            @Override
            public void onError(Exception e) {
                loadingMore = false;
                retryLoad();
            }

            // Retries reuse this callback and the current token. retryCount goes 0, 1, 2 before it
            // reaches 3, so a page is requested at most four times. After that the counter resets,
            // and if the first page was short and loading has not ended, the end notice is sent.
            private void retryLoad() {
                if (retryCount < 3) {
                    Logger.debug("Retrying the additional items request");
                    retryCount++;
                    loadingMore = true;
                    com.valvozo.android.ServiceLocator.ClientFactory.getInstance().getApiClient().fetchMoreItems(nextPageToken, this);
                } else {
                    retryCount = 0;

                    Logger.warn("Couldn't load more items");
                    if (loadState.exhausted && !loadState.ended) {
                        notifyLoadEnded();
                    }
                }
            }


        });

    }

    // Holds back a trailing odd item so the two-column grid stays even while more pages may follow.
    private void stashOddItem() {
        if (!TextUtils.isEmpty(nextPageToken) && items.size() % 2 == 1) {
            int stashIndex = items.size() - 1;
            pendingItem = items.get(stashIndex);
            items.remove(stashIndex);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast requires the RecyclerView to use a FocusGridLayoutManager; any other manager
        // throws ClassCastException here.
        layoutManager = (FocusGridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setScrollListener(new FocusGridLayoutManager.ScrollListener() {
            @Override
            public void onScrollState(int state) {
                reportVisibleImpressions();
            }
        });
    }

    private void reportVisibleImpressions() {
        // Walks only the completely visible positions. Each unreported one is reported and then
        // marked, so later scrolls and binds skip it.
        int start = layoutManager.findFirstCompletelyVisibleItemPosition();
        int end = layoutManager.findLastCompletelyVisibleItemPosition();
        for (; start <= end; start++) {
            Boolean shown = itemShown.get(start);
            if (shown != null && !shown) {
                com.valvozo.android.ServiceLocator.ClientFactory.getInstance().getApiClient().reportImpression(items.get(start));
                itemShown.put(start, true);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Recommendations get view type 1 and every other item type gets 0, which buildHolder
        // turns into an ad card.
        return items.get(position).getItemType() == ItemType.RECOMMENDATION ? 1 : 0;
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        Context c = parent.getContext();
        // Every card shares the outer grid layout, and buildHolder inflates the type-specific
        // content into its card view.
        return buildHolder(viewType, c, LayoutInflater
                .from(c)
                .inflate(R.layout.color_tv_item_grid, parent, false));
    }

    private ItemViewHolder buildHolder(int viewType, Context c, View rootView) {
        ViewGroup cardView = rootView.findViewById(R.id.card);
        ItemViewHolder holder;

        if (viewType == 0) {
            // The content is attached inside the card view, while the holder is built on the outer
            // root, so its lookups reach both layers.
            LayoutInflater.from(c).inflate(R.layout.color_tv_layout_ad_item, cardView, true);
            holder = new AdViewHolder(rootView);
        } else {
            LayoutInflater.from(c).inflate(R.layout.color_tv_layout_recommendation_item, cardView, true);
            holder = new RecommendationViewHolder(rootView);
        }

        // Feed colors are applied once per holder, after the holder's own defaults, so they win
        // wherever the feed sets them.
        holder.applyFeedColors(feed);
        return holder;
    }


    public void bindHolder(final ItemViewHolder holder, final int position) {
        View itemView = holder.itemView;
        // A holder rebound at the remembered focused position takes focus again, so focus follows
        // the position across rebinds.
        if (position == focusedPosition && !itemView.hasFocus()) {
            itemView.requestFocus();
        }
        // Both listeners are replaced on each bind so they capture the current position and item.
        itemView.setOnFocusChangeListener(focusListenerFor(holder, position));
        final UnitsResponse.Unit item = items.get(position);
        holder.bindContent(item);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, item);
            }
        });

        // Position 0 may set up the countdown, and only on the very first bind does it also take
        // initial focus.
        if (position == 0) {
            bindCountdown(holder);
            if (firstItemView == null) {
                itemView.requestFocus();
                firstItemView = itemView;
            }
        }

        // Only unreported positions may slide in; animateEntrance then checks whether the item is
        // new and whether the window is still open.
        if (!itemShown.get(position)) {
            animateEntrance(position, itemView);
        }
        // Reporting here as well as on scroll changes also covers cards that are already visible
        // when bound.
        reportVisibleImpressions();
    }


    private View.OnFocusChangeListener focusListenerFor(final ItemViewHolder holder, final int position) {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    focusedPosition = position;
                    holder.applyFocusState();
                    // Reaching the last row fetches the next page if a token remains and no page
                    // is already on its way.
                    if (isNearEnd(position) && !TextUtils.isEmpty(nextPageToken) && !loadingMore) {
                        loadMoreItems();
                    }
                } else {
                    holder.applyUnfocusState();
                }
            }
        };
    }

    // True when the position lies in the last row of the two-column grid.
    private boolean isNearEnd(int position) {
        // For example, with 8 items positions 6 and 7 count as the last row; with 7 items only
        // position 6 does.
        return getItemCount() % 2 == 0 ?
                position >= getItemCount() - 2 :
                position >= getItemCount() - 1;
    }

    /**
     * Only the first recommendation holder bound at position 0 under a countdown feed is kept,
     * even when the countdown is disabled. Seconds become milliseconds, for example 15 becomes
     * 15000. A disabled flag or a count of zero or less leaves the timer unset. A start requested
     * earlier begins here.
     */
    private void bindCountdown(ItemViewHolder holder) {
        if (holder instanceof RecommendationViewHolder
                && feed instanceof CountdownFeed
                && countdownHolder == null) {
            countdownHolder = (RecommendationViewHolder) holder;
            CountdownFeed countdownFeed = (CountdownFeed) feed;

            if (countdownFeed.isCountdownEnabled() && countdownFeed.getCountdownSeconds() > 0) {
                countdownHolder.setCountdownMillis(countdownFeed.getCountdownSeconds() * 1000);
                if (startPending) {
                    countdownHolder.startCountdown();
                }
            }
        }
    }

    public void startCountdown() {
        // Starts at once if the countdown holder exists; otherwise the request waits for
        // bindCountdown.
        if (countdownHolder != null) {
            countdownHolder.startCountdown();
        } else {
            startPending = true;
        }

    }

    // Newly loaded items slide in for whatever remains of a 700 ms window after loading.
    private void animateEntrance(int position, final View view) {
        // Only positions from the latest page slide in, and only while part of the window remains.
        // For example, 300 ms after loading a card starts 400 px to the right and settles over 400
        // ms.
        if (position - newItemsStart >= 0) {
            long remainingMillis = 700 - (System.currentTimeMillis() - lastLoadTime);
            if (remainingMillis > 0) {
                view.setTranslationX(remainingMillis);
                view.animate().translationX(0).setDuration(remainingMillis).setInterpolator(new DecelerateInterpolator(1)).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Animator also calls this after a cancel, so a cancelled slide still
                        // leaves the card at zero offset.
                        view.setTranslationX(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
            }
        }
    }

    public void recycleHolder(ItemViewHolder holder) {
        // Genre chips are cleared on recycle, so the next bind's addGenres starts from an empty
        // layout.
        holder.clearGenres();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public UnitsResponse.Unit getFocusedItem() {
        // Call only after some card has gained focus; with focusedPosition still at -1 the list
        // lookup throws.
        return items.get(focusedPosition);
    }

    public void stopCountdown() {
        if (countdownHolder != null) {
            countdownHolder.stopCountdown();
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, UnitsResponse.Unit item);
    }

    /**
     * The caller supplies a subclass. exhausted marks a first page too short to fill the grid, and
     * ended, once markEnded sets it, stops later end notices from afterLoaded and retryLoad.
     */
    public abstract static class LoadState {
        boolean ended = false;
        boolean exhausted = false;

        public void markEnded() {
            ended = true;
        }
    }

}

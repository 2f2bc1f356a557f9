/*
 * Binds one row of video cards: each card gets a thumbnail through Glide, a title with a price
 * prefix for premium items not yet bought, and a click listener that passes the item on. Outside
 * search, when the last card of a list longer than eleven binds and carries a next-page token, the
 * adapter requests that page, either from the playlist-items endpoint or from the search endpoint,
 * and appends the answer through update. The card that asked has its token cleared while the
 * request is open and given back when the answer fails or is missing, so repeated binds of that
 * card start one request at a time.
 */
package com.veltalin.free.voluteonfree.PhoneVideoList;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.veltalin.free.voluteonfree.Globals;
import com.veltalin.free.voluteonfree.PlaylistVideo;
import com.veltalin.free.voluteonfree.R;
import com.veltalin.free.voluteonfree.model.AllVideosItem;
import com.veltalin.free.voluteonfree.model.PlayListAllVideos;
import com.veltalin.free.voluteonfree.model.PlaylistVideoItem;
import com.veltalin.free.voluteonfree.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class MediaContentAdapter extends RecyclerView.Adapter<MediaContentAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy: update appends to it, so whoever built this adapter
     * sees the new items in its own list too.
     */
    List<VideoItem> playlistVideoItems;
    private final OnItemClickListener listener;
    /**
     * Hex color string that each ViewHolder parses for its card background; Color.parseColor
     * throws IllegalArgumentException on a string it cannot parse, so a bad value fails at view
     * creation.
     */
    private String color;

    /**
     * When true, onBindViewHolder never starts paging.
     */
    private boolean isSearch;
    /**
     * Channel used by loadUploadVideos for channel-search paging.
     */
    private String channelId;

    private Context context;

    private String ALLVIDEOS = "Allvideos";

    public MediaContentAdapter(List<VideoItem> items, OnItemClickListener listener, String colorHex, boolean isSearch, Context context, String channel_id){
        playlistVideoItems = items;
        this.listener = listener;
        this.color = colorHex;

        this.isSearch = isSearch;

        this.context = context;
        this.channelId = channel_id;
    }

    /**
     * Appends rather than replaces, with no check for duplicates, and refreshes every bound card;
     * the new last card then carries the new page's token, so scrolling to it can fetch the page
     * after.
     */
    public void update(List<VideoItem> list)
    {
        playlistVideoItems.addAll(list);
        Log.d("MEDIACONTENTADAPTER", "UPDATE LIST:"+list.size());
        notifyDataSetChanged();
    }

    /**
     * Every card uses one layout; viewType is not consulted.
     */
    @Override
    public MediaContentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){

        holder.mItem = playlistVideoItems.get(position);

        // Thumbnails win over image: maxres is tried first, then medium; only an item with no
        // thumbnails object falls back to getImage. An item whose thumbnails hold neither size, or
        // with neither thumbnails nor image, gets no Glide load at all.
        if (holder.mItem.getThumbnails() != null) {

            if (holder.mItem.getThumbnails().getMaxres() != null){

                Glide.with(holder.mView.getContext())
                        .load(holder.mItem.getThumbnails().getMaxres().getUrl())
                        .into(holder.categoryImg);

            } else
            if (holder.mItem.getThumbnails().getMedium() != null){

                Glide.with(holder.mView.getContext())
                        .load(holder.mItem.getThumbnails().getMedium().getUrl())
                        .into(holder.categoryImg);
            }

        } else {
            if(holder.mItem.getImage()!=null){

                Glide.with(holder.mView.getContext())
                        .load(holder.mItem.getImage())
                        .into(holder.categoryImg);
            }
        }


        // Example: an unbought premium item with price 3 and title News shows "3 € | News"; a
        // bought one or a non-premium item shows only the title.
        if (holder.mItem.getPremium() != null) {
            if(holder.mItem.getPremium().isAdquirido()) {
                holder.categoryText.setText(holder.mItem.getTitle());
            }else {
                holder.categoryText.setText( holder.mItem.getPremium().getPrecio() + " \u20AC | "+holder.mItem.getTitle());
            }
        } else {
            Log.d("MEDIACONTENTADAPTER", "CAT ID:"+holder.mItem.getCatId());
            holder.categoryText.setText(holder.mItem.getTitle());
        }

        holder.bind(playlistVideoItems.get(position), listener);

        // al mostrar el último elemento se carga la siguiente página
        if(!isSearch) {
            // Paging fires only outside search, only past position 10, and only when the last item
            // is bound and its page has a next one. Position must be at least 11, so a row of 11 or
            // fewer items never loads more.
            if (position>10){
                // Example: with 20 items, only position 19 passes, since 20 == 19 + 1; a list of
                // 12 items passes the same way at position 11.
                if (playlistVideoItems.size() == position + 1 && holder.mItem.getNextPage() != null) {
                    Log.d("MEDIACONTENT", "PLAYLISTVIDEO SIZE:" + playlistVideoItems.size() + " - POS:" + position);
                    // "allvideos" items page through the channel search and query items through
                    // their search. All other items page through their own playlist.
                    if (holder.mItem.getCatId().equals("allvideos") || holder.mItem.getQ() != null) {
                        loadUploadVideos(holder.mItem);
                    } else {
                        loadVideosPlayList(holder.mItem.getPlaylistId(), holder.mItem.getCatName(), holder.mItem, context);
                    }
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return playlistVideoItems.size();
    }


    /**
     * Inner class so the constructor can read the adapter's color field; the background is set
     * once per holder, not per bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public VideoItem mItem;
        public final View mView;

        public final TextView categoryText;
        public final ImageView categoryImg;
        public CardView cardView;

        public ViewHolder(View view) {
            super(view);

            mView = view;
            categoryImg = view.findViewById(R.id.img_category);
            categoryText = view.findViewById(R.id.txt_category);
            cardView = view.findViewById(R.id.cardCategory);
            cardView.setBackgroundColor(Color.parseColor(color));
        }

        /**
         * Called on every bind; the new listener replaces any earlier one on itemView and captures
         * this item, so a recycled view reports the item it shows now.
         */
        public void bind(final VideoItem item, final OnItemClickListener listener){

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, v);
                }
            });
        }
    }

    /**
     * Click and paging callbacks; RowsRecyclerAdapter implements this and forwards clicks to its
     * own listener.
     */
    public interface OnItemClickListener {

        void onItemClick(VideoItem item, View v);
        void loadMoreVideos(VideoItem currentItem, List<VideoItem> videoItems);
    }

    /**
     * Builds the playlist-items URL: a null or empty token asks for the first page, any other
     * token for that page, 20 results each time. Example: token "" gives a URL with no pageToken,
     * so page one is fetched again. The returned list is filled by the callback, not by this
     * method, so the caller gets it before any item is in it.
     */
    private List<VideoItem> loadVideosPlayList(String playListId, String playlistName, VideoItem loadItem, Context context){

        final List<VideoItem> list = new ArrayList<>();

        String url;

        if(loadItem.getNextPage()!=null) {

                if (loadItem.getNextPage().isEmpty()) { //el nextpage viene vacio
                    url = Globals.API_PLAYLISTITEM + "?part=snippet&playlistId=" + playListId + "&maxResults=20&key=" + Globals.YOUTUBE_API_KEY;

                }else{
                    url = Globals.API_PLAYLISTITEM + "?part=snippet&playlistId=" + playListId + "&maxResults=20&pageToken="+loadItem.getNextPage()+"&key=" + Globals.YOUTUBE_API_KEY;
                }
        }else{
            url = Globals.API_PLAYLISTITEM + "?part=snippet&playlistId=" + playListId + "&maxResults=20&key=" + Globals.YOUTUBE_API_KEY;
        }

        Log.d("ROWSRECYCLER", "URL: "+url);
        // The token is taken until the answer comes, so binding the last item again meanwhile asks
        // for nothing; a failed request gives it back.
        final String token = loadItem.getNextPage();
        loadItem.setNextPage(null);

        Ion.with(context)
                .load(url)
                .as(new TypeToken<PlaylistVideo>() {
                })
                .setCallback(new FutureCallback<PlaylistVideo>() {
                    @Override
                    public void onCompleted(Exception e, PlaylistVideo playlistVideo) {

                        if(e == null){
                            if (playlistVideo != null) {

                                for (PlaylistVideoItem item: playlistVideo.getItems()){
                                    if (item.getSnippet().getThumbnails() != null) {

                                        // Each new card is tagged with the playlist id as its
                                        // category, so when it becomes the last card its own
                                        // paging comes back here; cards without thumbnails are
                                        // dropped, so a page may add fewer than 20.
                                        final VideoItem videoItem = new VideoItem();
                                        videoItem.setCatName(playlistName);
                                        videoItem.setCatId(playListId);
                                        videoItem.setPlaylistId(playListId);
                                        videoItem.setVideoId(item.getSnippet().getResourceId().getVideoId());
                                        videoItem.setTitle(item.getSnippet().getTitle());
                                        videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                        videoItem.setDescription(item.getSnippet().getDescription());
                                        // Every new card carries the response's next token; a null
                                        // one ends paging for this row.
                                        videoItem.setNextPage(playlistVideo.getNextPageToken());

                                        videoItem.setListId(loadItem.getListId());
                                        list.add(videoItem);
                                        Log.d("ROWSRECYCLER", "VIDEO ITEM ADD");
                                    }
                                }
                                // The item that asked hands on to the next page, or to none.
                                loadItem.setNextPage(playlistVideo.getNextPageToken());
                                update(list);
                            }else {
                                // A missing body with no error is treated as a failure too, and
                                // the token is given back.
                                Log.d("ERROR", "PLAYLIST == NULL, E:"+e);
                                loadItem.setNextPage(token);
                            }


                        }else{
                            Log.d("ERROR", "PLAYLIST == NULL, E:"+e);
                            loadItem.setNextPage(token);
                        }
                    }
                });

        return list;
    }

    /**
     * Requests 12 channel search results, or 20 results of the item's query, using the page token
     * of the item that triggered the load. Results keep that item's category and query so their
     * later paging also comes here. Failed, null or empty responses append nothing.
     */
    private void loadUploadVideos(VideoItem loadItem){

        String url = Globals.API_SEARCH+ "?part=snippet&channelId="+channelId+"&maxResults=12&type=video"+"&pageToken="+loadItem.getNextPage()+"&key="+Globals.YOUTUBE_API_KEY;
        // The query wins over the channel, so a card with both pages through its query.
        if (loadItem.getQ() != null)
            url = Globals.API_SEARCH + "?part=snippet&order=relevance&q=" + loadItem.getQ() + "&type=video&maxResults=20&pageToken=" + loadItem.getNextPage() + "&key=" + Globals.YOUTUBE_API_KEY;

        Log.d("loadUploadVideos", "LOAD UPLOAD VIDEOS URL:"+url);
        // As in loadVideosPlayList, the token is taken until the answer comes.
        final String token = loadItem.getNextPage();
        loadItem.setNextPage(null);

        Ion.with(context)
                .load(url)
                .as(new TypeToken<PlayListAllVideos>() {
                })
                .setCallback(new FutureCallback<PlayListAllVideos>() {
                    @Override
                    public void onCompleted(Exception e, PlayListAllVideos allVideosResponse) {

                        // This runs before the error check, so both a failed request and an answer
                        // without items give the token back. An answer with an empty items list
                        // does not, so that card stays without a token and the row stops paging.
                        if (allVideosResponse == null || allVideosResponse.getItems() == null)
                            loadItem.setNextPage(token);
                        if(e == null){
                            List<VideoItem> allVideosList = new ArrayList<>();

                            if(allVideosResponse != null){
                                if(allVideosResponse.getItems() != null){

                                    if(allVideosResponse.getItems().size() != 0){

                                        for(AllVideosItem item: allVideosResponse.getItems()) {

                                            VideoItem video = new VideoItem();
                                            video.setVideoId(item.getId().getVideoId());
                                            video.setCatId(loadItem.getCatId());
                                            video.setCatName(loadItem.getCatName());
                                            video.setQ(loadItem.getQ());
                                            video.setTitle(item.getSnippet().getTitle());
                                            video.setThumbnails(item.getSnippet().getThumbnails());
                                            video.setDescription(item.getSnippet().getDescription());
                                            // Each result carries the new token, so whichever is
                                            // last next drives the next request; unlike
                                            // loadVideosPlayList, the asking card itself keeps a
                                            // null token.
                                            video.setNextPage(allVideosResponse.getNextPageToken());

                                            video.setListId(loadItem.getListId());

                                            allVideosList.add(video);
                                        }

                                        update(allVideosList);
                                    }
                                }

                            }

                        }
                    }
                });
    }
}

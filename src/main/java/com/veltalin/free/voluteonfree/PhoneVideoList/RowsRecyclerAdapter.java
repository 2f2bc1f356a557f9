/*
 * Shows a list of rows, each row a list of videos displayed by its own MediaContentAdapter in a
 * horizontal RecyclerView, with a title taken from the row's first item. Card clicks arrive here
 * through MediaContentAdapter.OnItemClickListener and are passed to the onRecyclerClick listener.
 * The row lists are the same objects the card adapters append to, so paging inside a row grows the
 * list kept here; loadVideosPlayList can also fetch a playlist page itself, append it to the row
 * that holds the asking item and rebind that row.
 */
package com.veltalin.free.voluteonfree.PhoneVideoList;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.veltalin.free.voluteonfree.Globals;
import com.veltalin.free.voluteonfree.PlaylistVideo;
import com.veltalin.free.voluteonfree.R;
import com.veltalin.free.voluteonfree.model.PlaylistVideoItem;
import com.veltalin.free.voluteonfree.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class RowsRecyclerAdapter extends RecyclerView.Adapter<RowsRecyclerAdapter.ViewHolder> implements MediaContentAdapter.OnItemClickListener {

    List<VideoItem> playlistVideoItems;
    /**
     * One inner list per row; each inner list is handed as-is to that row's MediaContentAdapter,
     * which appends to it when it pages.
     */
    List<List<VideoItem>> lista;
    private String color;
    private Context context;
    private boolean isSearch;
    private String channelId;

    /**
     * Receives card clicks; must be non-null by the first click, as onItemClick calls it directly.
     */
    private onRecyclerClick onRecyclerClick;

    /**
     * Only the adapter from the most recent non-empty bind; each holder keeps its own through
     * setAdapter, so this field does not track any one row.
     */
    private MediaContentAdapter adapter;

    public RowsRecyclerAdapter(List<List<VideoItem>> items, String colorHex, boolean isSearch, onRecyclerClick listener, Context context, String channel_id){
        lista = items;
        this.color = colorHex;

        this.isSearch = isSearch;

        this.onRecyclerClick = listener;

        this.context = context;
        this.channelId = channel_id;
    }

    /**
     * Appends rows and refreshes all of them, which rebuilds every bound row's card adapter.
     */
    public void update(List<List<VideoItem>> list)
    {
        lista.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RowsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler, parent, false);

        return new RowsRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position){

        holder.mItem = lista.get(position);
        Log.d("onBindViewHolder", "LISTA:"+lista.get(position).size());

        // Empty rows get no cards and no title, so a recycled holder keeps nothing of its last row.
        if(lista.get(position).size()>0) {

            // A fresh card adapter on every bind, always with isSearch false, so cards page
            // whatever this adapter's own isSearch holds.
            adapter = new MediaContentAdapter(holder.mItem, this, color, false, context, channelId);
            holder.recyclerView.setAdapter(adapter);

            // The row title comes from the first item. "allvideos" rows use a localized string,
            // and other rows use that item's category or playlist name.
            if(holder.mItem.get(0).getCatId().equals("allvideos")){
                holder.categoryTitle.setText(context.getString(R.string.all_videos));
            }else {
                holder.categoryTitle.setText(holder.mItem.get(0).getCatName());
            }
        } else {
            holder.recyclerView.setAdapter(null);
            holder.categoryTitle.setText("");
        }

        if(lista.size() == position+1){

        }
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    @Override
    public void onItemClick(VideoItem item, View v) {
        Log.d("onBindViewHolder", "ITEM:"+item.getTitle());
        onRecyclerClick.onItemClick(item, v);
    }

    @Override
    public void loadMoreVideos(VideoItem currentItem, List<VideoItem> videoItems){

        final List<VideoItem> listado = loadVideosPlayList(currentItem.getPlaylistId(), currentItem.getCatName(), currentItem, context);
        Log.d("ROWSRECYCLER", "LISTA SIZE:"+listado.size());
    }

    /**
     * Package-private, so only classes in this package can pass a listener to the constructor.
     */
    interface onRecyclerClick {

        void onItemClick(VideoItem item, View v);
        void loadMoreVideos(VideoItem loadItem, List<VideoItem> allVideosList);
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        public List<VideoItem> mItem;
        public final View mView;

        public final TextView categoryTitle;
        public RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);

            mView = itemView;
            categoryTitle = itemView.findViewById(R.id.txt_title);

            recyclerView = itemView.findViewById(R.id.recycler_row);
            // Turning off change animations keeps the row's cards from fading when
            // notifyDataSetChanged or notifyItemChanged refreshes them.
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            LinearLayoutManager layoutManager =  new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);

            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            ((LinearLayout.LayoutParams) params).setMargins(0, 0, 0, 80);

            // This horizontal manager replaces the one set above, so each row scrolls sideways.
            recyclerView.setLayoutManager(layoutManager);
            // This is null before any bind, else the last bound row's; onBindViewHolder sets this
            // holder's own adapter, or none for an empty row, before the row shows.
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Uses the same 20-item paging as MediaContentAdapter, and appends the results to the row that
     * holds loadItem.
     */
    private List<VideoItem> loadVideosPlayList(String playListId, String playlistName, VideoItem loadItem, Context context){

        final List<VideoItem> list = new ArrayList<>();

        String url;

        // Same URL rules as MediaContentAdapter: a null or empty token asks for page one.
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

        // Unlike MediaContentAdapter, this version neither clears nor updates loadItem's token, so
        // a second call before or after the answer asks for the same page again.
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
                                    // Cards without thumbnails are dropped, so a page of 20 may
                                    // add fewer.
                                    if (item.getSnippet().getThumbnails() != null) {

                                        final VideoItem videoItem = new VideoItem();
                                        videoItem.setCatName(playlistName);
                                        videoItem.setCatId(playListId);
                                        videoItem.setPlaylistId(playListId);
                                        videoItem.setVideoId(item.getSnippet().getResourceId().getVideoId());
                                        videoItem.setTitle(item.getSnippet().getTitle());
                                        videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                        videoItem.setDescription(item.getSnippet().getDescription());
                                        videoItem.setNextPage(playlistVideo.getNextPageToken());

                                        videoItem.setListId(loadItem.getListId());
                                        list.add(videoItem);
                                        Log.d("ROWSRECYCLER", "VIDEO ITEM ADD");
                                    }
                                }
                                // Every row whose list contains loadItem, as judged by
                                // VideoItem.equals, gets the new items and is rebound through
                                // notifyItemChanged, which builds that row a new
                                // MediaContentAdapter. Example: loadItem in row 2 and 20 results
                                // with thumbnails makes row 2 grow by 20; if no row holds it, the
                                // results are dropped.
                                for (int i = 0; i < lista.size(); i++) {
                                    if (lista.get(i).contains(loadItem)) {
                                        lista.get(i).addAll(list);
                                        notifyItemChanged(i);
                                    }
                                }

                            }else {
                                Log.d("ERROR", "PLAYLIST == NULL, E:"+e);
                            }

                        }else{
                            Log.d("ERROR", "PLAYLIST == NULL, E:"+e);
                        }
                    }
                });

        // Returned before the callback fills it.
        return list;
    }


}

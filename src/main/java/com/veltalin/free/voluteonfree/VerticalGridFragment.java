/*
 * Shows the channel catalogue as a four-column Leanback grid and sends a chosen channel to the
 * screen that plays its content. onCreate shows a blocking progress dialog, and setupFragment
 * fetches the channel list from Globals.API_CONTENT, fills the grid with the channels flagged for
 * the menu, keeps every channel in the static listChannels, and then dismisses the dialog. A click
 * is routed by the channel's link1: "/user/" links go through loadChannel and then openChannel,
 * "/channel/" links go straight to openChannel, and any other link starts MainActivity directly.
 * openChannel asks the YouTube API for the channel's playlists and opens MainActivity, or falls
 * back to loadUploadVideos when the total is zero. Selection changes slide
 * VerticalGridActivity.tvChannels out or in, and onResume replays a click for a channel handed
 * back in chosenChannel.
 */
package com.veltalin.free.voluteonfree;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.TitleViewAdapter;
import androidx.leanback.widget.VerticalGridPresenter;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.veltalin.free.voluteonfree.model.Channel;
import com.veltalin.free.voluteonfree.model.ChannelItems;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

public class VerticalGridFragment extends androidx.leanback.app.VerticalGridFragment {

    ArrayList<Canal> canales;
    /**
     * The selection listener checks the first four visible channels, which matches this width and
     * treats them as the grid's top row.
     */
    private static final int NUM_COLUMNS = 4;
    private ArrayObjectAdapter mAdapter;
    /**
     * Shared by the click path and the API callbacks, and rebuilt from scratch each time before
     * use.
     */
    private Intent intent;
    public ProgressDialog pd;
    /**
     * Written by the "/channel/" and plain-link click branches and by loadChannel. The value from
     * the last write is the one kept.
     */
    private String channelId;




    private List<Integer> nChannels = new ArrayList<>();
    /**
     * Static, so SearchChannelActivity and the selection listener see the same list. onCreate
     * clears it so that a recreated fragment does not append a second copy of the catalogue.
     */
    public static List<Canal> listChannels = new ArrayList<>();
    /** The channel chosen in SearchChannelActivity, opened here on return. */
    public static Canal chosenChannel;
    private boolean channelsHidden = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Indeterminate and not cancelable. Only the fetch callback in setupFragment dismisses it,
        // so the screen stays blocked until that request finishes, whether it succeeds or fails.
        pd = ProgressDialog.show(getActivity(), null, null, true, false);
        pd.setContentView(R.layout.progress_layout);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        CanalProvider.mItems = null;
        CanalProvider.mItems = CanalProvider.getChannelItems(getActivity());
        canales = new ArrayList<>();
        listChannels.clear();

        showTitle(true);
        showTitle(TitleViewAdapter.FULL_VIEW_VISIBLE);
        setBadgeDrawable(getActivity().getResources().getDrawable(
                R.drawable.logo_easy));

        // The transition is prepared only on first creation. setupFragment always posts
        // startEntranceTransition 500 ms later.
        if (savedInstanceState == null) {
            prepareEntranceTransition();

        }

        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
        setupFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static field is cleared before the click is replayed, so a later resume does not
        // open the same channel again. The null holder and row are harmless because onItemClicked
        // reads only the item.
        if (chosenChannel != null) {
            Canal canal = chosenChannel;
            chosenChannel = null;
            new ItemViewClickedListener().onItemClicked(null, canal, null, null);
        }
    }

    @Override
    public void showTitle(boolean show) {
        super.showTitle(show);
    }

    private void setupFragment() {
        Log.d("VERTICAGRID", "SETUPFRAGMENT");
        VerticalGridPresenter gridPresenter;
        gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);





        // Runs on a fixed delay rather than when the data arrives, so the grid can animate in
        // while it is still empty.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run()
            {
                startEntranceTransition();
            }
        }, 500);





        // The adapter is attached below, before the fetch completes. The callback adds cards to it
        // later, and the grid updates as they arrive.
        mAdapter = new ArrayObjectAdapter(new CardPresenterCanales());
        Ion.with(this).load(Globals.API_CONTENT).as(new TypeToken<ArrayList<Canal>>(){}).setCallback(new FutureCallback<ArrayList<Canal>>() {
            @Override
            public void onCompleted(Exception e, ArrayList<Canal> canales) {
                // On a failed request the list is null, nothing is added and the grid stays empty.
                // The dialog is still dismissed below.
                if (canales != null) {
                    for(int i = 0; i < canales.size(); i++) {
                        // Only channels flagged for the menu become cards, but every channel goes
                        // into listChannels, so search also covers the hidden ones. For example,
                        // with five channels fetched and two flagged false, the grid shows three
                        // and listChannels holds five.
                        if(canales.get(i).isAparece_menu()) {
                            mAdapter.add(canales.get(i));
                        }
                        listChannels.add(canales.get(i));
                        Log.d("VerticalGridFragment", "ID CANAL:" + canales.get(i).getId());
                        // Keeps the ids of the first four fetched channels by list position,
                        // whether or not they appear in the grid.
                        if(i < 4){
                            nChannels.add(canales.get(i).getId());
                        }
                    }
                }
                pd.dismiss();
            }
        });

        setAdapter(mAdapter);
        setSearchAffordanceColor(getResources().getColor(R.color.selected_background));
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchChannelActivity.class);
                // The cast holds because listChannels is created as an ArrayList.
                intent.putParcelableArrayListExtra("listChannels", (ArrayList<? extends Parcelable>) listChannels);
                startActivity(intent);
            }
        });
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());

    }

    private void openChannel(final String channelId, final Canal canal){
        Log.d("VERTICALGRIDFRAGMENT", "HAS PLAYLISTS");
        // Only the pageInfo total from this answer is used, to decide between the playlist screen
        // and the uploads fallback.
        String url = Globals.API_PLAYLIST + "?part=snippet&channelId="+channelId+"&key=" + Globals.YOUTUBE_API_KEY;
        Ion.with(this).load(url)
                .as(new TypeToken<Playlist>(){})
                .setCallback(new FutureCallback<Playlist>() {
                    @Override
                    public void onCompleted(Exception e, Playlist playlist){
                        // An error answer (e.g. an unknown channel) parses with no page info.
                        if(e == null && playlist.getPageInfo() != null) {
                            // Statistics and the Countly view are recorded only for a valid
                            // answer, before the destination is chosen. With id 12 and name
                            // "News", the view is the channel string followed by " 12: News".
                            Utils.channelStatistics(getActivity(), canal);
                            Countly.sharedInstance().recordView(getString(R.string.channel) + " " + canal.getId() + ": " + canal.getNombre());


                            // With at least one playlist, MainActivity opens with a scene
                            // transition. With zero, the channel's uploads playlist is looked up
                            // instead.
                            if (playlist.getPageInfo().getTotalResults() > 0) {
                                Log.d("CARGAR", "TENGO RESULTADOS");
                                intent = new Intent(getActivity(), MainActivity.class);
                                intent.putExtra("channelId", channelId);
                                intent.putExtra("canalId", canal.getId());
                                intent.putExtra("channelName", canal.getNombre());
                                intent.putExtra("color", canal.getColor());
                                intent.putExtra("logo", canal.getLogo_easy());
                                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                                getActivity().startActivity(intent, bundle);
                            } else {
                                Log.d("CARGAR", "NO TENGO RESULTADOS");
                                // The uploads intent carries no color extra, so the color reaches
                                // the next screen through this static field.
                                MainFragment.color = canal.getColor();
                                loadUploadVideos(channelId, canal.getId(), canal.getNombre());

                            }
                        }else{
                            // A failed lookup is only logged, and the user sees no feedback.
                            Log.d("VERTICALGRIDFRAGMENT", "Error:" + e);
                        }
                    }
                });
    }

    private void loadUploadVideos(final String channelId, final int canalId, final String channelName){
        // The fields filter (items/contentDetails/relatedPlaylists, URL-encoded) trims the answer
        // to the related playlists, which hold the uploads playlist id.
        String url = Globals.API_CHANNELS + "?part=contentDetails&id="+channelId+"&fields=items%2FcontentDetails%2FrelatedPlaylists&key="+Globals.YOUTUBE_API_KEY;
        Ion.with(this).load(url).as(new TypeToken<Uploads>(){}).setCallback(new FutureCallback<Uploads>() {
            @Override
            public void onCompleted(Exception e, Uploads uploads) {
                // Returns quietly on a network error or an answer without items, so nothing is
                // opened.
                if (e != null || uploads == null || uploads.getItems() == null) {
                    Log.d("VERTICALGRIDFRAGMENT", "Error:" + e);
                    return;
                }
                // Starts one activity per returned item. A lookup by a single channel id normally
                // yields one item.
                for(UploadsItems uploadsItems: uploads.getItems()){
                    intent = new Intent(getActivity(), PageAndListRowActivity.class);
                    intent.putExtra("playlistId", uploadsItems.getContentDetails().getRelatedPlaylists().getUploads());
                    intent.putExtra("playlistName", "V\u00eddeos subidos");
                    intent.putExtra("channelId", channelId);
                    intent.putExtra("canalId", canalId);
                    intent.putExtra("channelName", channelName);
                    startActivity(intent);

                }

            }
        });

    }

    /**
     * Resolves a YouTube username to channel ids. Each id found runs openChannel, and channelId
     * keeps the last one.
     */
    private void loadChannel(final String username, final Canal canal){
        // Looks the channel up by its legacy username. The snippet answer is used only for its
        // item ids.
        String link = Globals.API_CHANNELS + "?part=snippet&forUsername="+username+"&key="+Globals.YOUTUBE_API_KEY;
        Log.d("VERTICALGRIDFRAGMENT", "LOAD CHANNEL URL:"+link);
        Ion.with(this)
                .load(link)
                .as(new TypeToken<Channel>(){})
                .setCallback(new FutureCallback<Channel>() {
                    @Override
                    public void onCompleted(Exception e, Channel userChannel){
                        if (e == null && userChannel.getItems() != null){
                            Log.d("VERTICALGRIDFRAGMENT", "USERCHANNEL GET ITEMS:"+userChannel.getItems().length);
                            // An empty item array means the username matched no channel, and a
                            // toast reports it. Each item found starts its own openChannel
                            // request.
                            if(userChannel.getItems().length > 0){
                                for(ChannelItems channelItems: userChannel.getItems()){
                                    channelId = channelItems.getId();
                                    Log.d("VERTICALGRIDFRAGMENT", "Channel:"+channelId);
                                    openChannel(channelId, canal);
                                }
                            }else{
                                Toast.makeText(getActivity(), getString(R.string.error_get_channel), Toast.LENGTH_SHORT).show();
                            }

                        }else{
                            Log.d("VERTICALGRIDFRAGMENT", "Error:"+e);

                        }
                    }
                });
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder,
                Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            Log.d("VERTICALGRIDFRAGMENT", "ITEM CLICKED:"+item);
            if (item instanceof Canal) {
                Canal canal = (Canal) item;
                Log.d("VERTICALGRIDFRAGMENT", "ITEM CLICKED CANAL:"+canal.getLink1());

                // "/user/" is tested before "/channel/", so a link containing both is treated as a
                // username. The last path segment is the key: ".../user/foo/" still gives "foo",
                // because split drops trailing empty strings.
                if(canal.getLink1().contains("/user/")){


                    Log.d("VERTICALGRIDFRAGMENT", "CANAL CONTAINS USER");
                    String[] parts = canal.getLink1().split("/");
                    String username = parts[parts.length-1];
                    loadChannel(username, canal);

                }else if(canal.getLink1().contains("/channel/")){
                    Log.d("VERTICALGRIDFRAGMENT", "CANAL CONTAINS CHANNEL");
                    String[] parts = canal.getLink1().split("/");
                    channelId = parts[parts.length-1];
                    openChannel(channelId, canal);
                }else{
                    // Links without either marker skip the YouTube lookups and statistics. The
                    // last path segment is passed to MainActivity as the channelId.
                    Log.d("VERTICALGRIDFRAGMENT", "NO TIENE YOUTUBE");
                    intent= new Intent(getActivity(), MainActivity.class);
                    String[] parts = canal.getLink1().split("/");
                    channelId = parts[parts.length-1];
                    Log.d("CHANNEL", channelId);
                    intent.putExtra("channelId", channelId);
                    intent.putExtra("canalId", canal.getId());
                    intent.putExtra("channelName", canal.getNombre());
                    intent.putExtra("color",canal.getColor());
                    intent.putExtra("logo", canal.getLogo_easy());
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                    getActivity().startActivity(intent, bundle);
                }
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener{

        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            // The visible channels are rebuilt from listChannels in order on every selection. The
            // checks below stop at the first visible channel that matches, so with fewer than four
            // visible none is read past the end.
            List<Canal> canalesVisibles = new ArrayList<>();
            // Items that are not channels leave the header as it is.
            if (item instanceof Canal) {

                Log.d("ON ITEM SELECTED", "CANAL ID"+((Canal)item).getId());
                // Rebuilt from the static list on every selection, so the cost grows with the
                // catalogue size.
                for (int i = 0; i < listChannels.size(); i++){
                    if(listChannels.get(i).isAparece_menu()) {
                        Log.d("ON ITEM SELECTED", "NCHANNEL:" + listChannels.get(i).getId());
                        canalesVisibles.add(listChannels.get(i));
                    }
                }
                // Hide the channels header once the selection leaves the first row of visible channels
                if((canalesVisibles.get(0).getId() != ((Canal) item).getId()) && (canalesVisibles.get(1).getId() != ((Canal)item).getId()) && (canalesVisibles.get(2).getId() != ((Canal)item).getId()) && (canalesVisibles.get(3).getId() != ((Canal)item).getId()) ){
                    // channelsHidden keeps each animation from replaying while moving within the same
                    // region.
                    if(!channelsHidden){
                        Log.d("ON ITEM SELECTED", "FLAG EFFECT:"+channelsHidden);
                        // The header animates out and is then set INVISIBLE rather than GONE, so
                        // it keeps its space in the layout.
                        VerticalGridActivity.tvChannels.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
                        VerticalGridActivity.tvChannels.setVisibility(View.INVISIBLE);
                        channelsHidden = true;
                    }

                }else{
                    if(channelsHidden){
                        Log.d("ON ITEM SELECTED", "FLAG EFFECT:"+channelsHidden);
                        // The header is made visible before its slide-in starts, so the animation
                        // can be seen.
                        VerticalGridActivity.tvChannels.setVisibility(View.VISIBLE);
                        VerticalGridActivity.tvChannels.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom));
                        channelsHidden = false;
                    }
                }
            }

        }
    }

}

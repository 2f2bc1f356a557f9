/*
 * Leanback search screen that filters the video lists handed over in the launching Intent by
 * title, then appends YouTube search results for the same query into one results row. onCreate
 * reads the extras, builds the row adapter and registers the fragment as its own result provider.
 * Each submitted query goes through showItems and loadQueryVideos, which clear the rows, add local
 * matches, put the row on screen at once and fill in remote results when the request completes.
 * Typing alone never searches. Clicking a card records statistics and opens a detail screen chosen
 * by the card's runtime type.
 */
package com.veltalin.free.voluteonfree;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.veltalin.free.voluteonfree.model.PlaylistVideoItem;
import com.veltalin.free.voluteonfree.model.QueryVideoItem;
import com.veltalin.free.voluteonfree.model.VideoItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ly.count.android.sdk.Countly;

/**
 * Leanback asks this provider for getResultsAdapter and forwards query changes and submits to the
 * two onQuery methods below.
 */
public class SearchFragment extends androidx.leanback.app.SearchFragment
        implements androidx.leanback.app.SearchFragment.SearchResultProvider {
    private static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * When channelId is null, the YouTube search below covers all channels instead of one.
     */
    private String channelId, nombre;
    private String channelName;
    /**
     * Numeric channel id from the Intent, 0 when absent; it is passed to the statistics calls and
     * to every detail screen under the extra key channelId.
     */
    private int canalId;
    /**
     * Top-level adapter of result rows; each submit clears it and adds exactly one row for the new
     * query.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private static final long SEARCH_DELAY_MS = 1000L;
    private final Handler mHandler = new Handler();
    /**
     * Request code used to launch the external recognizer and matched again in onActivityResult.
     */
    private static final int REQUEST_SPEECH = 0x00000010;
    private ArrayList<VideoItem> listPremium = new ArrayList<>();
    private ArrayList<VideoItem> listVideo = new ArrayList<>();
    private ArrayList<VideoItem> listQueryVideo = new ArrayList<>();
    /**
     * Groups of videos searched locally; the click handler also scans it to find the group whose
     * items share a clicked video's category id.
     */
    private ArrayList<List<VideoItem>> listas = new ArrayList<>();
    /**
     * Card adapter of the row for the latest submit; showItems replaces it each time, so older
     * rows keep their own adapters.
     */
    private ArrayObjectAdapter listRowAdapter;
    private String mQuery;


    /**
     * mRowsAdapter is created before setSearchResultProvider, so getResultsAdapter never hands the
     * fragment a null adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Utils.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.v(TAG, "no permission RECORD_AUDIO");
            // SpeechRecognitionCallback is not required and if not provided recognition will be handled
            // using internal speech recognizer, in which case you must have RECORD_AUDIO permission
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    Log.v(TAG, "recognizeSpeech");
                    try {
                        // The recognizer's result returns through onActivityResult under
                        // REQUEST_SPEECH; when no activity can handle the intent, the error is
                        // only logged and voice search does nothing.
                        startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "Cannot find activity for speech recognizer", e);
                    }
                }
            });
        }
        Log.d(TAG, "ON CREATE SEARCH FRAGMENT");

        // Recibir datos del Intent
        Intent intent = getActivity().getIntent();
        // These extras come from the launching Intent and are null when missing; a missing listas
        // becomes an empty list, so only the YouTube search runs.
        channelId = intent.getStringExtra("channelId");
        canalId = intent.getIntExtra("canalId", 0);
        channelName = intent.getStringExtra("channelName");
        listPremium = intent.getParcelableExtra("listPremium");
        listVideo = intent.getParcelableExtra("listVideo");
        listQueryVideo = intent.getParcelableExtra("listQueryVideo");
        // The cast assumes the sender stored an ArrayList of lists under this key; a different
        // serializable type would throw ClassCastException here.
        listas = (ArrayList<List<VideoItem>>) intent.getSerializableExtra("listas");
        if (listas == null) listas = new ArrayList<>();
        Log.d(TAG, "liST:" + listPremium);

        // ListRowPresenter draws each ListRow added to this adapter as a header above a horizontal
        // row of cards.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setSearchResultProvider(this);
    }

    /**
     * True once any row exists, even an empty one: each submit adds its row before any card, so a
     * query with no matches still yields true.
     */
    public boolean hasResults() {
        return mRowsAdapter.size() > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult requestCode=" + requestCode +
                " resultCode=" + resultCode +
                " data=" + data);
        switch (requestCode) {
            case REQUEST_SPEECH:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        setSearchQuery(data, true);
                        break;
                    // Cancelled recognition and any other result code leave the current query and
                    // rows unchanged.
                    case Activity.RESULT_CANCELED:
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        Log.d(TAG, "getResultsAdapter");
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        Log.i(TAG, String.format("Search Query Text Change %s", newQuery));
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i(TAG, String.format("Search Query Text Submit %s", query));
        // Each submit rebuilds the results from scratch, so submitting the same query twice
        // repeats the YouTube request.
        showItems(query);
        return true;
    }

    /**
     * Local matches are added synchronously first. YouTube results are appended to the same row
     * later, when the request completes, so a response that arrives after a newer submit still goes
     * into its own query's row.
     */
    private void showItems(String query) {
        // A fresh card adapter per submit keeps matches of the previous query out of the new row.
        listRowAdapter = new ArrayObjectAdapter(new CardPresenter());
        // Clear rows
        mRowsAdapter.clear();

        // Obtener listas
        for (List<VideoItem> lista: listas) {
            // Case-insensitive substring match on titles using the default locale: query "Gol"
            // matches the title "Mejores goles". A video present in two groups is added twice,
            // once per group.
            for (VideoItem item: lista) {
                // Comparar búsqueda con los videos
                if (item.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    // Agregar item a la fila
                    listRowAdapter.add(item);
                }
            }
        }

        // Obtener los videos de YouTube por búsqueda
        loadQueryVideos(query);
    }

    /**
     * Starts the request without blocking, then adds the header row wrapping listRowAdapter and
     * returns that adapter; the row is on screen before any remote card arrives.
     */
    private ArrayObjectAdapter loadQueryVideos(String query) {
        // Crear VideoItems para YouTube videos por búsqueda
        Log.d(TAG, "URL:" + Globals.API_SEARCH+"?part=snippet&order=relevance&q=" +query+"&channelId="+channelId+"&type=video&maxResults=20");
        final ArrayObjectAdapter queryRowAdapter = listRowAdapter;
        Ion.with(getActivity())
                .load(Globals.API_SEARCH+"?part=snippet&order=relevance&q=" +Uri.encode(query)+(channelId != null ? "&channelId="+channelId : "")+"&type=video&maxResults=20&key="+ Globals.YOUTUBE_API_KEY)
                .as(new TypeToken<QueryVideo>(){})
                .setCallback(new FutureCallback<QueryVideo>() {
                    @Override
                    public void onCompleted(Exception e, QueryVideo queryVideo) {
                        // On a network or parse error, or a null result, the row keeps only its
                        // local matches and no message is shown.
                        if (e != null || queryVideo == null) {
                            return;
                        }
                        List<VideoItem> list = new ArrayList<>();
                        new SeeMoreQueries("Ver más", R.drawable.see_m, query);
                        for (QueryVideoItem videoItem : queryVideo.getItems()) {
                            // Results without thumbnails are dropped and never become cards.
                            if (videoItem.getSnippet().getThumbnails() != null) {
                                VideoItem video = new VideoItem();
                                // Each remote video takes channelId as its category id, so a click
                                // on it looks in listas for a group whose items carry that same
                                // id.
                                video.setCatId(channelId);
                                video.setCatName("Allvideos");
                                video.setVideoId(videoItem.getId().getVideoId());
                                video.setTitle(videoItem.getSnippet().getTitle());
                                video.setThumbnails(videoItem.getSnippet().getThumbnails());
                                video.setDescription(videoItem.getSnippet().getDescription());
                                // Added to this query's row, after any local matches.
                                queryRowAdapter.add(video);
                                list.add(video);
                            }
                        }
                    }
                });

        // Header text is the search_results string resource formatted with the query.
        HeaderItem header = new HeaderItem(getString(R.string.search_results, query));
        // Added before the request finishes: the row shows local matches at once and grows as
        // remote cards are added to its adapter.
        mRowsAdapter.add(new ListRow(header, listRowAdapter));

        return listRowAdapter;
    }

    private void loadRows() {
        new AsyncTask<String, Void, ListRow>() {
            private final String query = mQuery;

            @Override
            protected void onPreExecute() {
                mRowsAdapter.clear();
            }

            @Override
            protected ListRow doInBackground(String... params) {
                final List<Movie> result = new ArrayList<>();
                for (Movie item : VideoProvider.mItems) {
                    if (item.getTitle().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))||
                            item.getDescription().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))) {
                        result.add(item);
                    }
                }

                ArrayObjectAdapter listRowAdapter =
                        new ArrayObjectAdapter(new CardPresenter());
                listRowAdapter.addAll(0, result);
                HeaderItem header = new HeaderItem(getString(R.string.search_results, query));

                return new ListRow(header, listRowAdapter);
            }

            @Override
            protected void onPostExecute(ListRow rows) {
                mRowsAdapter.add(rows);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadQueryWithDelay(final String query, long delay) {
        mHandler.removeCallbacks(mDelayedLoad);
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            mQuery = query;
            mHandler.postDelayed(mDelayedLoad, delay);
        }
    }

    private final Runnable mDelayedLoad = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Chooses a detail screen by the clicked item's runtime type; each branch but the last records
     * statistics and a Countly view, passes the numeric channel id and channel name, and animates
     * the card image into the detail screen.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Premium) {
                Premium video = (Premium) item;
                Log.d(TAG, "Premium: " + video.toString());

                // Estadisticas del video
                Utils.videoCardStatistics(getActivity(), canalId, channelName, video.getName());

                Countly.sharedInstance().recordView(
                        getString(R.string.channel)+" "+canalId+", "+getString(R.string.cardContent)+": "+video.getName());


                Intent intent = new Intent(getActivity(), PremiumDetailsActivity.class);
                intent.putExtra("video", video);
                // The extra named channelId carries the numeric canalId, not the string channelId
                // field.
                intent.putExtra("channelId", canalId);
                intent.putExtra("channelName", channelName);


                // The cast expects the card view to be an ImageCardView; the shared element is
                // matched on the name "hero" in the started activity.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            } else if (item instanceof PlaylistVideoItem) {
                PlaylistVideoItem video = (PlaylistVideoItem) item;
                Log.d(TAG, "Video: " + video.toString());

                // Estadisticas del video
                Utils.videoCardStatistics(getActivity(), canalId,channelName,video.getSnippet().getTitle());

                // Estadisticas de Countly
                Countly.sharedInstance().recordView(getString(R.string.channel)+" "+canalId+", "+getString(R.string.cardContent)+": "+video.getSnippet().getTitle());

                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("video", video);
                intent.putExtra("channelId", canalId);
                intent.putExtra("channelName", channelName);

                // Transicion de imagen a Detalles Video
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getActivity().startActivity(intent,bundle);
            }
            else if (item instanceof QueryVideoItem) {
                QueryVideoItem video = (QueryVideoItem) item;
                Log.d(TAG, "Video: " + video.toString());

                // Estadisticas del video
                Utils.videoCardStatistics(getActivity(), canalId,channelName,video.getSnippet().getTitle());

                // Estadisticas de Countly
                Countly.sharedInstance().recordView(getString(R.string.channel)+" "+canalId+", "+getString(R.string.cardContent)+": "+video.getSnippet().getTitle());

                Intent intent = new Intent(getActivity(), QueryDetailsActivity.class);
                intent.putExtra("video", video);
                intent.putExtra("channelId", canalId);
                intent.putExtra("channelName", channelName);

                // Transicion de imagen a Detalles Video
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getActivity().startActivity(intent,bundle);
            }
            else if (item instanceof VideoItem) {
                VideoItem video = (VideoItem) item;
                Log.d(TAG, "Video: " + video.toString());

                // Estadisticas del video
                Utils.videoCardStatistics(getActivity(), canalId,channelName,video.getTitle());

                // Estadisticas de Countly
                Countly.sharedInstance().recordView(getString(R.string.channel)+" "+canalId+", "+getString(R.string.cardContent)+": "+video.getTitle());

                // Obtener Lista del Video
                List<VideoItem> listaSelected = new ArrayList<>();
                // Finds the group holding the clicked video's category: setting i to lista.size()
                // ends only the inner loop, so the outer loop keeps going and the last group with
                // a matching category id wins; with no match, an empty list is sent.
                for (List<VideoItem> lista: listas) {
                    for(int i=0; i < lista.size(); i++) {
                        Log.d(TAG, "LISTAS:"+lista.size());
                        Log.d(TAG, "LISTA CAT ID:"+lista.get(i).getCatId());
                        Log.d(TAG, "VIDEO CAT ID:"+video.getCatId());
                        if (lista.get(i).getCatId().equals(video.getCatId())) {
                            listaSelected = lista;
                            Log.d(TAG, "LISTA ENCONTRADA:"+listaSelected.size());
                            i = lista.size();
                        }
                    }
                }

                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra(Globals.VIDEO, video);
                // DetailsActivity receives the whole group along with the chosen video.
                intent.putExtra(Globals.LIST, (Serializable) listaSelected);
                intent.putExtra("channelId", canalId);
                intent.putExtra("channelName", channelName);

                // Transicion de imagen a Detalles Video
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();
                getActivity().startActivity(intent,bundle);
            }
            else {
                // Any other item is treated as a String label and shown as a short toast.
                Toast.makeText(getActivity(), (String) item, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}

/*
 * Builds one shared, static list of Movie entries for a channel from two sources: categories from
 * the app's backend and the channel's YouTube uploads. The first getMovieItems call creates the
 * list, starts the requests and returns at once; the list fills as answers arrive. Categories are
 * walked one at a time through contCategories: a playlist category starts its own paging and moves
 * on at once, any other asks the backend for premium videos and moves on when that answer comes.
 * After the last category, or when there are none, the channel's uploads playlists are paged in.
 */
package com.veltalin.free.voluteonfree;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.veltalin.free.voluteonfree.model.PlaylistVideoItem;

import java.util.ArrayList;
import java.util.List;

public class VideoProvider {

    private static final String TAG = VideoProvider.class.getSimpleName();

    /**
     * Set only when the backend returns at least one category; loadContentCategory reads it by
     * index.
     */
    public static List<Categories> mCategories;
    public static Categories[] aCategories;

    /**
     * Null until the first getMovieItems call; every loader adds to this same list, in the order
     * answers arrive, so playlist pages and premium videos can interleave.
     */
    public static ArrayList<Movie> mItems = null;

    public static int nCategories = 0;
    /**
     * Index of the next category to load; nothing in this class resets it.
     */
    public static int contCategories = 0;

    private static int cont = 0;

    private VideoProvider() {

    }


    /**
     * The lock covers only the null check and the start of loading; callbacks add to mItems later
     * without it. Once mItems exists, context, channel_id and canal_id of later calls are ignored
     * and the same list comes back.
     */
    public synchronized static ArrayList<Movie> getMovieItems(Context context, String channel_id, int canal_id) {

        if (mItems == null) {
            mItems = new ArrayList<Movie>();
            loadCategories(context, canal_id, channel_id);
        }
        return mItems;
    }

    /**
     * Requests one page of up to 50 playlist items and appends the entries that have thumbnails.
     * It then calls itself with the returned page token until a response carries none. Each
     * playlist pages with its own token; a null token asks for the first page.
     */
    private static void loadVideos(final Context context, final String playlistId, String pageToken){

        Log.d(TAG, "LOAD VIDEOS:"+playlistId);
        String url = Globals.API_PLAYLISTITEM + "?part=snippet&playlistId="+playlistId+"&maxResults=50&key="+Globals.YOUTUBE_API_KEY;

        if (pageToken != null) {
            url = url + "&pageToken=" + pageToken;
        }

        Ion.with(context)
                .load(url)
                .as(new TypeToken<PlaylistVideo>() {
                })
                .setCallback(new FutureCallback<PlaylistVideo>() {
                    @Override
                    public void onCompleted(Exception e, PlaylistVideo playlistVideo) {

                        // The error is not consulted: a null body or null items ends this
                        // playlist's paging with nothing added.
                        if (playlistVideo != null) {
                            if (playlistVideo.getItems() != null) {

                                Log.d(TAG, "LIST: "+playlistId+"LENGHT:" + playlistVideo.getItems().size());
                                for (PlaylistVideoItem item : playlistVideo.getItems()) {

                                    if (item.getSnippet().getThumbnails() != null) {
                                        Movie movie = new Movie();
                                        movie.setTitle(item.getSnippet().getTitle());
                                        movie.setDescription(item.getSnippet().getDescription());
                                        // The card image is always the high thumbnail.
                                        movie.setCardImageUrl(item.getSnippet().getThumbnails().getHigh().getUrl());
                                        movie.setVideoId(item.getSnippet().getResourceId().getVideoId());
                                        movie.setType(Globals.contentType);
                                        mItems.add(movie);
                                    }else{

                                        Log.d(TAG, "NO IMAGEN THUMBNAILS");
                                    }
                                }

                                String nextPageToken = playlistVideo.getNextPageToken();

                                // The next request starts from this callback, so pages of one
                                // playlist arrive in order, while other playlists keep loading
                                // alongside.
                                if(nextPageToken != null) {
                                    loadVideos(context, playlistId, nextPageToken);
                                }

                            } else {
                                Log.d("asas", "Playlist nula");
                            }
                        }
                    }
                });
    }

    private static void loadYoutube(final Context context, final String channel_id){

        // The fields filter trims the answer to the related playlists; each item's uploads
        // playlist is then paged by loadVideos.
        final String Url = Globals.API_CHANNELS + "?part=contentDetails&id="+channel_id+"&fields=items%2FcontentDetails%2FrelatedPlaylists&key="+Globals.YOUTUBE_API_KEY;

        Ion.with(context)
                .load(Url)
                .as(new TypeToken<Uploads>() {
                })
                .setCallback(new FutureCallback<Uploads>() {
                    @Override
                    public void onCompleted(Exception e, Uploads uploads) {

                        // No answer or no items means no uploads are added, and loading ends here.
                        if (uploads == null || uploads.getItems() == null) {
                            return;
                        }

                        for (UploadsItems item: uploads.getItems()){

                            loadVideos(context, item.getContentDetails().getRelatedPlaylists().getUploads(), null);
                        }
                    }
                });
    }

    private static void loadCategories(final Context context, int canal_id, final String channel_id){

        final String Url =  Globals.API_BASE + "contenido_premium_app/categorias/id_canal="+canal_id;

        Ion.with(context)
                .load(Url)
                .as(new TypeToken<ArrayList<Categories>>() {})
                .setCallback(new FutureCallback<ArrayList<Categories>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<Categories> categories) {

                        // A null or empty category list skips the category walk and loads only the
                        // channel uploads.
                        if(categories != null) {
                            if (categories.size() > 0) {
                                mCategories = categories;
                                loadContentCategory(context, channel_id);
                            } else {

                                loadYoutube(context, channel_id);
                            }
                        }else{
                            loadYoutube(context, channel_id);
                        }
                    }
                });
    }

    private static void loadContentCategory(final Context context, final String channel_id){

        // contCategories must be below mCategories.size(); loadCategories calls this only with a
        // non-empty list and each step below checks the bound before recursing.
        final Categories cat = mCategories.get(contCategories);

        if (cat.getTipo().equals(Globals.playlistType)) {
            String playlistUrl = cat.getUrl();
            // el id de la playlist va tras el último '=' de la url
            String playlistId = playlistUrl.substring(playlistUrl.lastIndexOf("=") + 1, playlistUrl.length());

            Log.d("aaa", "PLAYLIST: " + playlistId);
            // Not awaited: the walk continues right away, and this playlist's pages land in mItems
            // whenever they come back.
            loadVideos(context, playlistId, null);
            contCategories++;

            if(contCategories < mCategories.size()) {
                loadContentCategory(context, channel_id);
            }else{
                loadYoutube(context, channel_id);
            }
        }else{
            // The account comes from VerticalGridActivity.email, a static field read at request
            // time.
            final String Url = Globals.API_BASE + "contenido_premium_app/id_categoria="+cat.getId()+"&cuenta="+VerticalGridActivity.email;

            Ion.with(context)
                    .load(Url)
                    .as(new TypeToken<ArrayList<Premium>>() {
                    })
                    .setCallback(new FutureCallback<ArrayList<Premium>>() {
                        @Override
                        public void onCompleted(Exception e, ArrayList<Premium> videos) {

                            // A failed, null or empty answer adds nothing but still advances the
                            // walk, so one category cannot stall the rest.
                            if(videos != null) {
                                if (videos.size() > 0) {

                                    for (int i = 0; i < videos.size(); i++) {
                                        Movie movie = new Movie();
                                        movie.setTitle(videos.get(i).getName());
                                        movie.setDescription(videos.get(i).getDescription());
                                        movie.setCardImageUrl(videos.get(i).getImage());
                                        movie.setVideoId(videos.get(i).getUrl_video());
                                        movie.setType(Globals.premiumType);
                                        mItems.add(movie);
                                        cont++;
                                    }
                                }
                            }
                            contCategories++;

                            if(contCategories < mCategories.size()) {
                                Log.d(TAG, "cargar nueva categoria:"+contCategories);
                                loadContentCategory(context, channel_id);
                            }else{
                                loadYoutube(context, channel_id);
                            }
                        }
                    });
        }
    }
}

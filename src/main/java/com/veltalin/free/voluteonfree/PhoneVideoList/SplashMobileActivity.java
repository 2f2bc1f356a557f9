/*
 * Shows a splash screen while it reads a channel number from the bundled channel.json asset, loads
 * that channel and its category list from the content API, and then opens VideoList with
 * everything gathered. A zero or unreadable channel number opens WebviewActivity instead. After
 * the channel answers, a YouTube user link is first turned into a channel id by getYoutubeId; then
 * loadNewCategories starts a chain. In that chain showVideos handles one category at a time, and
 * each loader callback adds at most one list to lista, increments cont and moves on to the next
 * category until cont equals totalCat. Premium categories may pause the chain for the account
 * permission until onRequestPermissionsResult resumes it, so the shared fields must only be
 * touched by one step of the chain at a time.
 */
package com.veltalin.free.voluteonfree.PhoneVideoList;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.veltalin.free.voluteonfree.Canal;
import com.veltalin.free.voluteonfree.Categories;
import com.veltalin.free.voluteonfree.Globals;
import com.veltalin.free.voluteonfree.PlaylistVideo;
import com.veltalin.free.voluteonfree.QueryVideo;
import com.veltalin.free.voluteonfree.R;
import com.veltalin.free.voluteonfree.model.Channel;
import com.veltalin.free.voluteonfree.model.ChannelItems;
import com.veltalin.free.voluteonfree.model.PlaylistVideoItem;
import com.veltalin.free.voluteonfree.model.QueryVideoItem;
import com.veltalin.free.voluteonfree.model.VideoItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashMobileActivity extends AppCompatActivity {
    private String TAG = "SPLASHACTIVITY";


    private String channelId, channelName;
    private int canalId;
    /**
     * Holds the URL-encoded search text of the query category loaded most recently. It is public
     * static, so it is shared by every instance of the class.
     */
    public static String q;
    public static float inicioApp = 0, finApp = 0, inicioVideo = 0, finVideo = 0;
    /**
     * Set from the channel's color in loadChannel and passed on to VideoList.
     */
    public static String color;
    private  Canal canal;
    /**
     * Holds one inner list per category that produced a result, in chain order. Each item's listId
     * is the index its list takes here; for example, the first category that yields videos gets
     * index 0.
     */
    private List<List<VideoItem>> lista = new ArrayList<>();
    private String logo_url;
    private List<Categories>categoriesList;
    /**
     * An empty string means the account has not been found yet, so showPremiumCategory will look
     * it up. Null means the permission was refused, and it is then sent as the text "null" in the
     * cuenta parameter.
     */
    private String email = "";
    private Categories cat;
    /**
     * Sent to the server as the easytvapp parameter in getChannelData.
     */
    private boolean easyTV;
    private String packageName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_mobile_activity);

        try {
            //Get canalId

            JSONObject obj = new JSONObject(loadJSONFromAsset());

            // Throws JSONException when the key is missing or not a number, which lands in the
            // catch below.
            canalId = obj.getInt("canalId");

            // A zero channel number means there is no channel to load, so the app goes straight to
            // the web view.
            if (canalId == 0){
                Intent i = new Intent(this, WebviewActivity.class);
                startActivity(i);

                overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out);
                // finish removes the splash from the back stack, so Back does not return to it.
                finish();
            } else {
                 loadChannel();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Intent i = new Intent(this, WebviewActivity.class);
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    /**
     * Holds the number of categories returned by loadNewCategories. The chain ends when cont
     * reaches it.
     */
    private int totalCat = 0;

    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes it as UTF-8.
     * On IOException it returns null instead of the text.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("channel.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;
    }

    /**
     * Fetches the channel record for canalId. On success it decides how channelId is resolved
     * before categories are loaded.
     */
    private void loadChannel(){
        Log.d(TAG, "LOAD CHANNEL");

        //Get channel data and color
        Ion.with(this)
                .load(Globals.API_CONTENT + canalId)
                .as(new TypeToken<Canal>(){})
                .withResponse()
                .setCallback(new FutureCallback<Response<Canal>>() {
                    @Override
                    public void onCompleted(Exception e, Response<Canal> result) {
                        // Only an HTTP 200 continues; any other answer, or a failed request, shows
                        // the error and leaves.
                        if(result!=null){
                            if (result.getHeaders().code() == 200 ) {
                                canal = result.getResult();

                                // channelId starts as the full link1 value, and one of the three
                                // branches below settles its final form.
                                channelId = canal.getLink1();
                                channelName = canal.getNombre();
                                color = canal.getColor();
                                logo_url = canal.getLogo_easy();
                                Log.d(TAG, "CHANNEL NAME: " + channelName);

                                // For a link ending in "/user/foo", the last segment "foo" is
                                // looked up through getYoutubeId. For "/channel/UCabc", channelId
                                // becomes "UCabc". Any other link keeps link1 unchanged.
                                if (channelId.contains("/user/")) {
                                    String[] parts = canal.getLink1().split("/");
                                    String username = parts[parts.length - 1];
                                    getYoutubeId(username);
                                } else if (channelId.contains("/channel/")) {
                                    String[] parts = canal.getLink1().split("/");
                                    channelId = parts[parts.length - 1];
                                    loadNewCategories();
                                } else {
                                    loadNewCategories();
                                }

                            }else{
                                Log.d(TAG, "ERROR GET CHANNEL");
                                Toast.makeText(getApplicationContext(), getString(R.string.error_channel), Toast.LENGTH_SHORT).show();
                                // Leaves the splash, so no categories are loaded for a channel
                                // that could not be read.
                                onBackPressed();
                            }
                        }else{
                            Log.d(TAG, "ERROR GET CHANNEL:" + e);
                            Toast.makeText(getApplicationContext(), getString(R.string.error_channel), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }
                    }
                });
    }

    /**
     * Asks the channels endpoint for the channel whose user name is given, and stores its id in
     * channelId.
     */
    private void getYoutubeId(String username){
        Log.d(TAG, "GET YOUTUBE ID:" + username);

        String requestUrl =Globals.API_CHANNELS + "?part=snippet&forUsername="+username+"&key="+Globals.YOUTUBEKEY;
        Log.d(TAG, "LINK:" + requestUrl);

        Ion.with(this)
                .load(requestUrl)
                .as(new TypeToken<Channel>() {
                })
                .withResponse()
                .setCallback(new FutureCallback<Response<Channel>>() {
                    @Override
                    public void onCompleted(Exception e, Response<Channel> result) {
                        if (e == null) {
                            if (result != null) {
                                Log.d(TAG, "RESPONSE CODE:" + result.getHeaders().code());
                                if (result.getHeaders().code() == 200) {

                                    Channel channel = result.getResult();
                                    // Each item overwrites channelId, so the last item wins. With
                                    // no items, channelId keeps the full link1 value.
                                    for (ChannelItems item: channel.getItems()){
                                        channelId = item.getId();
                                        Log.d(TAG, "CHANNEL ID:" + channelId);
                                    }

                                }

                            }else{
                                Log.d(TAG, "RESPONSE NULL:" + e);
                            }
                        } else
                            Log.d(TAG, "ERROR" + e);
                            // This call sits outside the else despite its indentation. It runs
                            // after every outcome, so categories load even when the id lookup
                            // fails.
                            loadNewCategories();
                    }
                });

    }

    /**
     * Fetches the channel's category list and starts the per-category chain with the first entry.
     */
    private void loadNewCategories(){
        //Get new categories
        Log.d(TAG, "LOAD NEW CATEGORIES:" + Globals.API_BASE + "contenido_task/id_canal=" +  canalId);
        Ion.with(this)
                .load(Globals.API_BASE + "contenido_task/id_canal=" +  canalId)
                .as(new TypeToken<ArrayList<Categories>>(){})
                .setCallback(
                        new FutureCallback<ArrayList<Categories>>() {
                            @Override
                            public void onCompleted(Exception e, ArrayList<Categories> categories) {
                                if (e == null) {
                                    if(categories!=null){
                                        // An empty category list, like a failed request, skips
                                        // straight to VideoList with an empty lista and a null
                                        // categoriesList.
                                        if(categories.size()>0){
                                            Log.d(TAG, "CATEGORIES:" + categories.size());
                                            // totalCat and categoriesList must be set before
                                            // showVideos runs, because every loader compares cont
                                            // with totalCat and reads the next category from
                                            // categoriesList.
                                            totalCat = categories.size();

                                            categoriesList = categories;

                                            showVideos(categories.get(0));
                                        }else{
                                            goToVideosListActivity();

                                        }

                                    }

                                } else {
                                        Log.d(TAG, "ERROR:" + e);
                                        goToVideosListActivity();
                                }
                            }
                        }
                );
    }

    /**
     * Serves both as the index of the category being handled and as the count of categories
     * finished. It is shared by every loader in the chain.
     */
    private int cont = 0;
    /**
     * Dispatches one category by its tipo. For example, with categories [playlist, rss, query] and
     * totalCat 3, the playlist callback sets cont to 1, rss is skipped and sets cont to 2, and the
     * query callback sets cont to 3 and opens VideoList.
     */
    private void showVideos(Categories cat){
        if(cat.getTipo().equals(Globals.playlistType)){
            // The empty id and name are replaced inside loadVideos from cat.
            loadVideos(cat, "", "");
        }else if(cat.getTipo().equals(Globals.queryType)){
            VideoItem videoItem = new VideoItem();
            // An empty next page marks this as the first page, which is the only case that adds a
            // list and advances the chain.
            videoItem.setNextPage("");
            loadQueryVideos(cat, videoItem);
        }else if(cat.getTipo().equals("video")){
            showPremiumCategory(cat);
        }else if(cat.getTipo().equals("rss")){
            // An rss category adds no list but still counts as finished.
            cont++;
            if(cont==totalCat){
                goToVideosListActivity();
            }else{
                showVideos(categoriesList.get(cont));
            }
        }
    }

    private int contPlayList = 0, totalPlayList = 0;
    /**
     * Loads one page of playlist items and turns the items that have thumbnails into one list in
     * lista. When cat is present, its name and URL override the two string arguments.
     */
    private void loadVideos(Categories cat, String playListId, String playlistName){
        String playlistId = playListId;

        if(cat!=null){
            playlistName = cat.getNombre();
            playlistId = cat.getUrl();
            // Keeps the text after the last '='. For example, "…?list=PLabc" becomes "PLabc".
            // Without any '=', lastIndexOf gives -1 and the whole string is kept.
            playlistId = playlistId.substring(playlistId.lastIndexOf("=")+1, playlistId.length());
        }

        Log.d(TAG, "PLAYLIST: " + playlistId);
        Log.d(TAG, "URL: " + Globals.API_PLAYLISTITEM + "?part=snippet&playlistId=" + playlistId + "&maxResults=10&key=" + Globals.YOUTUBE_API_KEY);
        // These are final copies so the anonymous callback can capture them.
        final String finalPlaylistName = playlistName;
        final String finalPlaylistId = playlistId;
        Ion.with(this)
                .load(Globals.API_PLAYLISTITEM + "?part=snippet&playlistId=" + playlistId + "&maxResults=20&key=" + Globals.YOUTUBE_API_KEY)
                .as(new TypeToken<PlaylistVideo>() {
                })
                .setCallback(new FutureCallback<PlaylistVideo>() {
                    @Override
                    public void onCompleted(Exception e, PlaylistVideo result) {
                        // A failed request (null, or an error answer without items) adds no list
                        // but still advances the chain.
                        if (result != null && result.getItems() != null) {

                            List<VideoItem> listaTemp = new ArrayList<>();

                            for (PlaylistVideoItem item : result.getItems()) {
                                // Items without thumbnails are dropped, so a list can end up
                                // shorter than the page or even empty.
                                if (item.getSnippet().getThumbnails() != null) {

                                    Log.d(TAG, "ADD ITEM:" + item.getSnippet().getTitle());
                                    VideoItem videoItem = new VideoItem();
                                    videoItem.setPlaylistId(finalPlaylistId);
                                    videoItem.setCatId(String.valueOf(cat.getId()));
                                    videoItem.setCatName(finalPlaylistName);
                                    videoItem.setVideoId(item.getSnippet().getResourceId().getVideoId());
                                    videoItem.setTitle(item.getSnippet().getTitle());
                                    videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                    videoItem.setDescription(item.getSnippet().getDescription());
                                    // lista.size() here equals the index this list gets when it is
                                    // added after the loop.
                                    videoItem.setListId(lista.size());

                                    // Every item carries the same page token, which allows paging
                                    // to continue from any of them later.
                                    videoItem.setNextPage(result.getNextPageToken());

                                    listaTemp.add(videoItem);
                                }
                            }
                            lista.add(listaTemp);
                            // The category counts as finished even when listaTemp is empty,
                            // because the list is still added.
                            cont ++;
                            Log.d(TAG, "CONT: " + cont);
                            Log.d(TAG, "TOTAL: " + totalCat);
                            if(cont==totalCat){
                                goToVideosListActivity();
                            }else{
                                showVideos(categoriesList.get(cont));
                            }

                        } else {
                            Log.d(TAG, "PLAYLIST == NULL, E:" + e);
                            cont ++;
                            if(cont==totalCat){
                                goToVideosListActivity();
                            }else{
                                showVideos(categoriesList.get(cont));
                            }
                        }
                    }
                });
    }

    /**
     * Searches with the category URL text as the query. The video argument's next page decides
     * whether this is the first page, which is added to lista and advances the chain, or a later
     * page, which does neither.
     */
    private void loadQueryVideos(Categories cat, VideoItem video){
        Log.d(TAG, "LOAD QUERY VIDEOS");
        Log.d(TAG, "CAT ID:" + cat.getId());
        Log.d(TAG, "NEXT PAGE:" + video.getNextPage());

        try {
            // If encoding fails, q keeps whatever value it held before.
            q = URLEncoder.encode(cat.getUrl(), "UTF-8");
            Log.d(TAG, "loadQueryVideos:" + q);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage());
        }

        String url = "";
        // For a first page, no pageToken is sent. Otherwise the stored token asks for the
        // following page.
        if(video.getNextPage().isEmpty()){
            url = Globals.API_SEARCH + "?part=snippet&order=relevance&q=" + q + "&type=video&maxResults=20&key=" + Globals.YOUTUBE_API_KEY;

        }else{
            url = Globals.API_SEARCH + "?part=snippet&order=relevance&q=" + q + "&type=video&maxResults=20&pageToken="+video.getNextPage()+"&key=" + Globals.YOUTUBE_API_KEY;
        }
        Log.d(TAG, "URL:" + url);
        Ion.with(this)
                .load(url)
                .as(new TypeToken<QueryVideo>(){})
                .setCallback(new FutureCallback<QueryVideo>() {
                    @Override
                    public void onCompleted(Exception e, QueryVideo result) {
                        // A failed first load (null, or an error answer without items) adds no
                        // list but still advances the chain.
                        if (result == null || result.getItems() == null) {
                            Log.d(TAG, "QUERY == NULL, E:" + e);
                            // Only a first-page call advances the chain. A failed later page just
                            // returns.
                            if(video.getNextPage().isEmpty()){
                                cont ++;
                                if(cont==totalCat){
                                    goToVideosListActivity();
                                }else{
                                    showVideos(categoriesList.get(cont));
                                }
                            }
                            return;
                        }
                        List<VideoItem> listaTemp = new ArrayList<>();
                        for (QueryVideoItem item : result.getItems()) {
                            if (item.getSnippet().getThumbnails() != null) {

                                // A first page gets the index its new list will take. Later pages
                                // reuse video's listId, so their items refer to the existing list.
                                if(video.getNextPage().isEmpty()){
                                    VideoItem videoItem = new VideoItem();
                                    videoItem.setQ(q);
                                    videoItem.setNextPage(result.getNextPageToken());
                                    videoItem.setCatId(String.valueOf(cat.getId()));
                                    videoItem.setCatName(cat.getNombre());
                                    videoItem.setVideoId(item.getId().getVideoId());
                                    videoItem.setTitle(item.getSnippet().getTitle());
                                    videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                    videoItem.setDescription(item.getSnippet().getDescription());
                                    videoItem.setListId(lista.size());

                                    listaTemp.add(videoItem);
                                }else{
                                    VideoItem videoItem = new VideoItem();
                                    videoItem.setQ(q);
                                    videoItem.setNextPage(result.getNextPageToken());
                                    videoItem.setCatId(String.valueOf(cat.getId()));
                                    videoItem.setCatName(cat.getNombre());
                                    videoItem.setVideoId(item.getId().getVideoId());
                                    videoItem.setTitle(item.getSnippet().getTitle());
                                    videoItem.setThumbnails(item.getSnippet().getThumbnails());
                                    videoItem.setDescription(item.getSnippet().getDescription());
                                    videoItem.setListId(video.getListId());

                                    listaTemp.add(videoItem);
                                }
                            }
                        }

                        // Pages after the first neither add to lista nor increment cont.
                        if(video.getNextPage().isEmpty()){
                            lista.add(listaTemp);
                            cont ++;
                            Log.d(TAG, "CONT: " + cont);
                            Log.d(TAG, "TOTAL: " + totalCat);
                            if(cont==totalCat){
                                goToVideosListActivity();
                            }else{
                                showVideos(categoriesList.get(cont));
                            }
                        }

                    }
                });

    }

    /**
     * Stores the category in this.cat so that onRequestPermissionsResult can resume with it after
     * the permission dialog.
     */
    private void showPremiumCategory(Categories cat){
        Log.d(TAG, "GET PREMIUM CATEGORY");

        this.cat = cat;

        if(packageName == Globals.PACKAGENAME){
            easyTV = true;
        }else{
            easyTV = false;
        }
        // The account is looked up only once; a non-empty email is reused for later premium
        // categories. Without the permission the request is pending, and onRequestPermissionsResult
        // loads this category once it is answered.
        if(email != null && email.isEmpty()){
            // getEmailAddress requests the permission itself when it is missing, so the check
            // below only passes when the permission was already granted.
            email = getEmailAddress();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
                getChannelData(cat);
        }else{
            getChannelData(cat);
        }

    }

    /**
     * Asks the content API for the premium videos of one category, sending the provider, the
     * category id, the account email and easyTV. All returned categories are flattened into a
     * single list for this category.
     */
    private void getChannelData(Categories cat){
        // A null email is joined into the URL as the text "null", and an empty one as nothing
        // after "cuenta=".
        String url = Globals.API_BASE + "categoria_task/id_canal=" + canalId + "&proveedor=" + cat.getProveedor() + "&id_Categoria=" + cat.getId() + "&cuenta=" + email + "&easytvapp=" + easyTV;
        Log.d(TAG, url);
        Ion.with(this)
                .load(url)
                .as(new TypeToken<ArrayList<Categories>>(){})
                .setCallback(new FutureCallback<ArrayList<Categories>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<Categories> result) {
                        if (result != null) {
                            // An empty or failed result adds no list but still advances the
                            // chain.
                            if(result.size() >0){
                                List<VideoItem> listaTemp = new ArrayList<>();

                                // The videos of every returned entry go into one listaTemp, so
                                // each of them shares one listId.
                                for(int i = 0; i < result.size(); i++){
                                    Log.d(TAG, "VIDEOS:" + result.get(i).getVideos().size());
                                    for(int j = 0; j < result.get(i).getVideos().size(); j++){
                                        Log.d(TAG, "VIDEO NAME:" + result.get(i).getVideos().get(j).getName());

                                        Log.d(TAG, "ID LISTA" + lista.size());

                                        VideoItem videoItem = new VideoItem();
                                        videoItem.setCatId(String.valueOf(cat.getId()));
                                        videoItem.setCatName(cat.getNombre());
                                        videoItem.setId(result.get(i).getVideos().get(j).getId());
                                        videoItem.setTitle(result.get(i).getVideos().get(j).getName());
                                        videoItem.setImage(result.get(i).getVideos().get(j).getImage());
                                        videoItem.setDescription(result.get(i).getVideos().get(j).getDescription());
                                        videoItem.setListId(lista.size());
                                        // The whole premium record is kept on the item next to the
                                        // copied fields.
                                        videoItem.setPremium(result.get(i).getVideos().get(j));

                                        listaTemp.add(videoItem);
                                    }
                                }
                                lista.add(listaTemp);
                                cont ++;
                                Log.d(TAG, "CONT: " + cont);
                                Log.d(TAG, "TOTAL: " + totalCat);
                                if(cont==totalCat){
                                    goToVideosListActivity();
                                }else{
                                    showVideos(categoriesList.get(cont));
                                }
                            }else{
                                cont ++;
                                if(cont==totalCat){
                                    goToVideosListActivity();
                                }else{
                                    showVideos(categoriesList.get(cont));
                                }
                            }
                        }else{
                            Log.d(TAG, "ERROR:" + e);
                            cont ++;
                            if(cont==totalCat){
                                goToVideosListActivity();
                            }else{
                                showVideos(categoriesList.get(cont));
                            }
                        }
                    }
                });
    }

    /**
     * Passes the channel data, every collected list and the category list to VideoList.
     * categoriesList is still null when no categories were loaded.
     */
    private void  goToVideosListActivity(){
        Intent in = new Intent(this, VideoList.class);
        in.putExtra(Globals.CHANNELID, channelId);
        in.putExtra(Globals.CHANNELNAME, channelName);
        in.putExtra(Globals.COLOR, color);
        in.putExtra(Globals.LOGO, logo_url);
        // The cast relies on lista being an ArrayList, which is Serializable.
        in.putExtra(Globals.LISTAVIDEOS, (Serializable)lista);

        in.putExtra(Globals.CANAL, canal);
        in.putExtra(Globals.CANALID, canalId);

        in.putExtra(Globals.CATEGORIES, (Serializable)categoriesList);

        startActivity(in);
        overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out);
        // finish keeps the splash out of the back stack.
        finish();
    }

    /**
     * Returns the account name to use, or an empty string. Without the permission it only starts
     * the request with code 1 and returns "" at once.
     */
    private  String getEmailAddress(){
        email = "";
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        //Marshmallow permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.GET_ACCOUNTS}, 1);
        }else{
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            // When several Google accounts match the email pattern, the last one wins. With no
            // match, email stays "", so the next premium category tries again.
            for (Account account : accounts) {
                Log.d(TAG, "GET ACCOUNT:" + account);
                if (emailPattern.matcher(account.name).matches()) {
                    email = account.name;
                    Log.d(TAG, "GET EMAIL:" + email);
                }
            }
        }

        return email;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d(TAG, "ON REQUEST PERMISSION:" + requestCode);
        if (permissions.length > 0 && grantResults.length > 0) {
            Log.d(TAG, "ON REQUEST PERMISSION:" + permissions[0]);
            Log.d(TAG, "ON REQUEST PERMISSION:" + grantResults[0]);
        }
        switch (requestCode) {
            // Code 1 is the request made in getEmailAddress.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // email is still "", so showPremiumCategory looks up the account again, this
                    // time with the permission, and then loads the category.
                    showPremiumCategory(cat);
                } else {
                    Toast.makeText(this, getString(R.string.get_cuenta), Toast.LENGTH_SHORT).show();
                    // Setting null makes later premium categories skip the lookup and go straight
                    // to getChannelData.
                    email = null;
                    getChannelData(cat);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

}

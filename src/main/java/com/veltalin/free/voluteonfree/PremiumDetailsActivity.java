/*
 * Shows a premium item's logo and runs a Google Play in-app purchase for it. onCreate reads the
 * item and channel from the launching intent and, when the first-time flag is set, builds the
 * billing helper and reads the account email. launchFlow starts the purchase with the lowercased
 * channel name as payload, and the result comes back through onActivityResult to
 * mPurchaseFinishedListener, which consumes the purchase and checks the payload. A matching
 * payload leads to sendPurchase, which posts the account, item and store token to the backend and,
 * on HTTP 201, marks the item acquired and restarts the activity. The billing helper, the progress
 * dialog and the selected item are static, so all instances of the activity share them.
 */
package com.veltalin.free.voluteonfree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.veltalin.free.voluteonfree.util.IabBroadcastReceiver;
import com.veltalin.free.voluteonfree.util.IabHelper;
import com.veltalin.free.voluteonfree.util.IabResult;
import com.veltalin.free.voluteonfree.util.Inventory;
import com.veltalin.free.voluteonfree.util.getAccountData;


import ly.count.android.sdk.Countly;

/**
 * Implements the billing broadcast listener so receivedBroadcast can requery inventory, and the
 * dialog click listener, whose onClick only logs.
 */
public class PremiumDetailsActivity extends Activity implements IabBroadcastReceiver.IabBroadcastListener,DialogInterface.OnClickListener {

    public static final String VIDEO = "video";
    public static final String SHARED_ELEMENT_NAME = "hero";
    /**
     * Static, so the item read in the latest onCreate is the one the purchase listeners and
     * sendPurchase use; it comes from selectedVideo(), which a subclass can override.
     */
    private static Premium mSelectedVideo;
    private int channelId;
    private String channelName;
    /**
     * Read from Globals.PREMIUMFIRST with a default of true, so billing setup runs unless the
     * caller passes false.
     */
    private boolean firstTime;
    /**
     * Holds the Globals.ISPLAYLIST extra (default false); in this class it is only logged.
     */
    private boolean isFirstTime;
    /**
     * Developer payload for the purchase, set from channelName in onCreate and lowercased when the
     * flow launches.
     */
    private String payload;
    private String email;
    /**
     * Store purchase from the last finished flow; sendPurchase reads its package name, SKU and
     * token from here.
     */
    private com.veltalin.free.voluteonfree.util.Purchase mPurchase;
    /**
     * Created in connectGooglePlay; the listeners treat null as disposed and return early, and
     * launchFlow and receivedBroadcast need it to exist before they are called.
     */
    public static IabHelper mHelper;
    private String logo_url;
    private ImageView imageView;
    private String TAG = "PremiumDetailsActivity";
    /**
     * Progress dialog shown by sendPurchase and dismissed in every branch of its network callback.
     */
    public static ProgressDialog pd;
    // SKUs of the in-app products
    static final String SKU_PRODUCT = "prueba_de_compra";
    static final String SKU_VIDEO = "video_prueba";


    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout() is applied before findViewById, so the image view is looked up in the layout a
        // subclass chooses.
        setContentView(layout());
        // Defaults to 0 when the extra is absent; it is used only in log lines and analytics view
        // names.
        channelId = getIntent().getIntExtra("channelId", 0);
        channelName = getIntent().getStringExtra("channelName");
        firstTime = getIntent().getBooleanExtra(Globals.PREMIUMFIRST, true);
        isFirstTime = getIntent().getBooleanExtra(Globals.ISPLAYLIST, false);
        mSelectedVideo = selectedVideo();
        // launchFlow lowercases this value, so the intent must carry channelName before a purchase
        // starts.
        payload = channelName;
        logo_url = getIntent().getStringExtra(Globals.LOGO_URL);
        imageView = (ImageView) findViewById(R.id.imageView);
        Glide.with(this).load(logo_url).into(imageView);
        Log.d(TAG  , "GET INTENT:" + channelId);
        Log.d(TAG  , "GET INTENT:" + channelName);
        Log.d(TAG,  "FIRSTIME:" + firstTime);
        Log.d(TAG,  "ISPLAYLIST:" + isFirstTime);
        // Billing setup and the email lookup happen only on the first-time path; otherwise mHelper
        // keeps whatever static instance already exists and email is not read.
        if(firstTime){
            connectGooglePlay();
            getEmailAddress();
        }
    }

    /**
     * Creates a fresh billing helper with the app's public key and starts its asynchronous setup;
     * the setup listener only logs the outcome, so nothing here waits for setup to finish.
     */
    private void connectGooglePlay(){
        Log.d(TAG, "CONNECT GOOGLE PLAY");
        String base64EncodedPublicKey =  Globals.BASE64;
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    return;
                }
                // Hooray, IAB is fully set up!
                Log.d(TAG, "Hooray, IAB is fully set up.");

            }
        });
        Log.d(TAG, "Creating IAB helper.");
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
        Log.d(TAG, "Starting setup.");
    }

    /**
     * Opens the Play purchase UI for SKU_PRODUCT under RC_REQUEST, and the result reaches
     * mPurchaseFinishedListener by way of onActivityResult. If the helper is already busy, the
     * exception is only printed and no purchase starts.
     */
    public void launchFlow(){
        try {
            mHelper.launchPurchaseFlow(this, SKU_PRODUCT, RC_REQUEST,
                    mPurchaseFinishedListener, payload.toLowerCase());
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful." + result.getMessage());
            // The inventory is only inspected for logging whether details came back for each SKU.
            Log.d(TAG, "SKU HAS DETAIL?" + inventory.hasDetails(SKU_PRODUCT));
            Log.d(TAG, "SKU HAS DETAIL?" + inventory.hasDetails(SKU_VIDEO));

        }
    };

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            // A busy helper throws here, and the error goes to complain without a retry.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");}
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, com.veltalin.free.voluteonfree.util.Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            Log.d(TAG, "Purchase finished: " + result.getMessage() + ", purchase: " + purchase);
            try {
                // The purchase is stored and consumed before the failure and payload checks below
                // run, so consumption does not depend on verification.
                if(purchase != null){
                    mPurchase = purchase;
                    mHelper.consumeAsync(purchase,mConsumeFinishedListener);

                }
                else{
                    Log.d(TAG,"PURCHASE = NULL");
                }

            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }


            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                // The view name joins the channel label, channelId, the error label and the item
                // name.
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + channelId +", "+getString(R.string.errorPurchase) + " - " + mSelectedVideo.getName());
                return;
            }
            // Besides returning the check result, verifyDeveloperPayload records the success view
            // and calls sendPurchase on a match, so the backend upload is started from inside this
            // test.
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + channelId + ", " + getString(R.string.errorPurchase) + " - " + mSelectedVideo.getName());

                return;
            }

            Log.d(TAG, "Purchase successful.");



        }


    };

    /**
     * Writes to the error log only; nothing is shown to the user.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }

    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(com.veltalin.free.voluteonfree.util.Purchase p) {

        boolean verified = false;
        // A null purchase skips the check and returns false.
        if(p != null){
            String payload = p.getDeveloperPayload();
            /*
             * Verify that the developer payload of the purchase is the same one
             * that was sent when initiating the purchase.
             */
            if (payload != null && channelName.toLowerCase().equals(payload.toLowerCase())) {
                // Both sides are lowercased, so channel "Sports" matches the payload "sports" that
                // launchFlow sent.
                verified = true;
                Countly.sharedInstance().recordView(getString(R.string.channel) + " " + channelId + ", " + getString(R.string.successPurchase) + " - " + mSelectedVideo.getName());
                p.getOrderId();
                sendPurchase();
            } else {
                Log.d(TAG, "ERROR STRING PAYLOAD");
            }
        }

        return verified;
    }

    /**
     * Runs when consumeAsync finishes; consuming lets the same product be bought again, and a
     * successful consume only logs here.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(com.veltalin.free.voluteonfree.util.Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
                complain("Error while consuming: " + result);
            }
        }
    };



    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Log.d(TAG, "ON CLICK");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /** The layout holding this screen's details fragment; DetailsActivity holds another. */
    protected int layout() {
        return R.layout.activity_premium_details;
    }

    /** The premium item bought here; DetailsActivity takes it from its video. */
    protected Premium selectedVideo() {
        return (Premium) getIntent().getSerializableExtra(VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper reports the purchase flow's result to mPurchaseFinishedListener.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the account email in the field that sendPurchase sends as "cuenta".
     */
    private String getEmailAddress(){
        email = new getAccountData().getEmailAddress(this);
        return email;
    }

    /**
     * Shows an indeterminate, non-cancelable progress dialog, builds the JSON body from the email,
     * the selected item and mPurchase, then posts it with Ion to the purchase endpoint and reacts
     * to the HTTP status.
     */
    private void sendPurchase() {
        pd = ProgressDialog.show(this, null, null, true, false);
        pd.setContentView(R.layout.progress_layout);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        boolean isEasyTv;
        // easytvapp is true only when this app's package name equals Globals.PACKAGENAME.
        if(getApplicationContext().getPackageName().equals(Globals.PACKAGENAME)){
            isEasyTv = true;
        }else{
            isEasyTv = false;
        }
        JsonObject json = new JsonObject();
        json.addProperty("cuenta", email);
        json.addProperty("contenido_premium", mSelectedVideo.getId());
        // Price and the easytvapp flag are sent as strings, not as JSON numbers or booleans.
        json.addProperty("precio", String.valueOf(mSelectedVideo.getPrecio()));
        json.addProperty("easytvapp", String.valueOf(isEasyTv));
        // Package name, SKU and token come from mPurchase, so the store purchase must be recorded
        // before this runs.
        json.addProperty("packageName",mPurchase.getPackageName());
        json.addProperty("productId",mPurchase.getSku());
        json.addProperty("token",mPurchase.getToken());

        Log.d(TAG, "Json:" + json);
        Ion.with(this)
                .load(Globals.API_SEND_PURCHASE)
                .setJsonObjectBody(json)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>(){
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // A null result means no response came back; the dialog is dismissed
                        // without any message.
                        if(result != null){
                            Log.d(TAG , ""+  result.getHeaders().code());
                            Log.d(TAG , ""+  result.getHeaders().message());
                            // Only status 201 counts as success: the item is marked acquired, then
                            // the activity restarts before the dialog is dismissed.
                            if(result.getHeaders().code() == 201){
                                Log.d(TAG , ""+  result.getHeaders().code());
                                Log.d(TAG, "" + result.getHeaders().message());
                                mSelectedVideo.setAdquirido(true);

                                reloadActivity();
                                pd.dismiss();

                            }else{
                                Log.d(TAG , ""+  result.getHeaders().code());
                                Log.d(TAG, "" + result.getHeaders().message());
                                Log.d(TAG, "PURCHASE ERROR");
                                // Any other status, such as 200 or 400, shows the purchase-error
                                // toast.
                                Toast.makeText(getApplicationContext(), getString(R.string.errorPurchase), Toast.LENGTH_SHORT).show();
                                pd.dismiss();

                            }

                        } else {
                            pd.dismiss();
                        }




                    }
                });

    }

    /**
     * Finishes this instance and starts a new one from the same intent, so onCreate runs again
     * with the same extras.
     */
    public void reloadActivity() {
        finish();
        startActivity(getIntent());
    }

}

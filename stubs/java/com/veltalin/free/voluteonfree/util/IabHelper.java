// Stand-in for the app's in-app billing helper (outside code that no registry serves). It talks
// to no store and answers "not paid"; only a test can make a purchase succeed, via `store`.
package com.veltalin.free.voluteonfree.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Every listener is posted to the main looper, so it runs after the call that started it has
 * returned (a real purchase result arrives later, through the activity result). Under Robolectric
 * a test idles the main looper to deliver it.
 * <p>
 * Purchases: {@link #launchPurchaseFlow} asks {@link #store}. The only main-code store,
 * {@link #UNPAID}, answers null, and the listener then gets a user-cancelled failure and a null
 * purchase. A test may set {@code IabHelper.store} to its own {@link Store} that returns a
 * {@link Purchase}; the listener then gets a success result and that purchase. Tests restore
 * {@code IabHelper.store = IabHelper.UNPAID} afterwards.
 */
public class IabHelper {

    static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_ERROR = 6;

    private static final String TAG = "IabHelper";

    /** Decides what a purchase flow ends with: a purchase, or null for "not paid". */
    public interface Store {
        Purchase buy(String sku, String extraData);
    }

    /** The store of the app: nothing is ever paid. */
    public static final Store UNPAID = new Store() {
        @Override
        public Purchase buy(String sku, String extraData) {
            return null;
        }
    };

    /** Test seam: the store every helper asks. Main code never changes it. */
    public static Store store = UNPAID;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when a call starts while another one has not yet ended. */
    public static class IabAsyncInProgressException extends Exception {
        private static final long serialVersionUID = 1L;

        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug;
    private String asyncOperation; // non-null while a call is running

    public IabHelper(Context context, String base64PublicKey) {
        // No store is contacted, so neither the context nor the key is needed.
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /** Setup always succeeds. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        log("startSetup");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener,
                                   final String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        log("launchPurchaseFlow " + sku);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = store.buy(sku, extraData);
                IabResult result = purchase == null
                        ? new IabResult(RESPONSE_USER_CANCELED, "User canceled.")
                        : new IabResult(RESPONSE_OK, "Success");
                flagEndAsync();
                if (listener != null) {
                    listener.onIabPurchaseFinished(result, purchase);
                }
            }
        });
    }

    /** No store activity is ever started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Consuming succeeds for a purchase and fails when there is none. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result = purchase == null
                        ? new IabResult(RESPONSE_ERROR, "Nothing to consume.")
                        : new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku());
                flagEndAsync();
                if (listener != null) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    /** The query succeeds with an empty inventory. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (listener != null) {
                    listener.onQueryInventoryFinished(
                            new IabResult(RESPONSE_OK, "Inventory refresh successful."),
                            new Inventory());
                }
            }
        });
    }

    /** Marks the running call as ended, so a new one may start. */
    public void flagEndAsync() {
        asyncOperation = null;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because "
                    + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}

/*
 * Stand-in for the Google Play billing client (IabHelper), as Google Play's billing service can't
 * be had here. It answers unpaid: setup succeeds, the purchase flow fails with no purchase, nothing
 * is owned, no product has details, and consuming fails. Each answer comes a moment later on the
 * main thread, as from a bound service.
 */
package com.prirovik.hippo.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mAsyncInProgress = false;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Both arguments are dropped. Unlike the helper it stands in for, this one keeps no context or
     * public key, so nothing is bound and no purchase signature is checked.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Only state is reset; there is no service connection to unbind.
     */
    public void dispose() {
        mSetupDone = false;
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        flagStartAsync("launchPurchaseFlow");
        logDebug("Purchase flow for " + sku);
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                endPurchaseFlow();
            }
        });
    }

    /**
     * Takes the result of the purchase flow started with requestCode, which this stand-in ends
     * unpaid; any other result is not its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        endPurchaseFlow();
        return true;
    }

    private void endPurchaseFlow() {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        if (listener == null) {
            return;
        }
        mPurchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing unavailable: no store on this device"), null);
    }

    public void querySkuDetailsAsync(List<String> inappSkus, List<String> subsSkus,
                                     QueryInventoryFinishedListener listener) {
        logDebug("Product query: inapp " + inappSkus + ", subs " + subsSkus);
        answerInventory(listener, "querySkuDetails");
    }

    public void queryPurchaseAsync(QueryInventoryFinishedListener listener) {
        answerInventory(listener, "queryPurchases");
    }

    private void answerInventory(final QueryInventoryFinishedListener listener, String operation) {
        flagStartAsync(operation);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        new Inventory());
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                        "Error consuming sku " + purchase.getSku() + ": item not owned"));
            }
        });
    }

    /**
     * Throws IllegalStateException while setup has not finished or another operation is running.
     */
    private void flagStartAsync(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation is in progress.");
        }
        mAsyncInProgress = true;
    }

    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d("IabHelper", msg);
        }
    }
}

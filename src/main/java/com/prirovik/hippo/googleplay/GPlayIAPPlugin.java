/*
 * Connects a generic pay-service interface to Google Play in-app billing through one IabHelper
 * instance. createWithParam reads the requested service list, and init starts billing setup
 * asynchronously and registers the plugin for activity results. Only after setup succeeds does
 * mInited let pay, requestProductInfo, consume and requestUnfinished reach the helper; until then
 * each reports error code 9 to its listener. Purchases, owned items and product details from the
 * helper are converted into PaymentInfo and ProductInfo records. dispose tears the helper down and
 * sets mDisposed so that a late setup callback has no effect.
 */
package com.prirovik.hippo.googleplay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.prirovik.hippo.common.AndroidSystemBridge;
import com.prirovik.hippo.common.IActivityListener;
import com.prirovik.hippo.common.IPayService;
import com.prirovik.hippo.common.SDKErrorException;
import com.prirovik.hippo.common.Util;
import com.prirovik.hippo.struct.MSGPayment;
import com.prirovik.hippo.struct.MSGPaymentArray;
import com.prirovik.hippo.struct.MSGProductArray;
import com.prirovik.hippo.struct.PARAMPay;
import com.prirovik.hippo.struct.PARAMProductArray;
import com.prirovik.hippo.struct.PaymentInfo;
import com.prirovik.hippo.struct.ProductInfo;
import com.prirovik.hippo.struct.RETFunctionCallResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the activity-listener contract as well as the pay contract so that purchase-flow
 * results delivered to the main activity can be passed to the helper through onActivityResult.
 */
public class GPlayIAPPlugin implements IPayService, IActivityListener {

    /**
     * Holds settings parsed by createWithParam. services starts as an empty array, so getServices
     * returns no services when parsing fails or the value 2 is absent.
     */
    private class PluginConfig {
        public String publicKey;
        public int[] services = new int[0];
        public String appId;
    }

    @Override
    public String getPluginID() {
        return "AndroidGooglePlayIAP@Hippo";
    }

    @Override
    public String getPluginType() {
        return "com.prirovik.hippo.googleplay.GPlayIAPPlugin";
    }

    @Override
    public String getPluginVersion() {
        return "1.0";
    }

    @Override
    public boolean createWithParam(String paramJsonStr) {
        try {
            // The config object is created before parsing, so an exception thrown later in the try
            // still leaves a usable config with the empty default.
            mConfig = new PluginConfig();
            JSONArray services = (new JSONObject(paramJsonStr)).getJSONArray("services");
            // A non-negative result from Util.indexOf for the value 2 sets the declared services
            // to exactly {2}. Any other entries in the JSON array are not carried over.
            int payIndex = Util.indexOf(services, 2);
            if (payIndex >= 0) {
                mConfig.services = new int[]{2};
            }
        } catch (Exception ex) {
            // Bad or missing JSON is only logged, and the method still returns true, so creation
            // never reports failure.
            Util.warning("GPlayIAPPlugin.createWithParam error:", ex.toString(), ", json:", paramJsonStr);
        }
        return true;
    }

    @Override
    public boolean init() {
        mService = new IabHelper(AndroidSystemBridge.getInstance().getMainActivity(), "");
        mService.enableDebugLogging(true);
        // Setup finishes asynchronously, so init returns true before billing is ready. Requests
        // made in the meantime fail with code 9 until this callback sets mInited.
        mService.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Util.log("GPlayIAPPlugin.onIabSetupFinished: " + result);

                // dispose may run while setup is still in flight. Without this check, a disposed
                // plugin could set mInited back to true and accept requests again.
                if (mDisposed == true) {
                    Util.log("GPlayIAPPlugin.onIabSetupFinished ----> when init over, seems plugin has been disposed, so do nothing");
                    return;
                }

                // A failed setup leaves mInited false. Nothing here retries, so every later
                // request keeps failing with code 9.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Util.log("GPlayIAPPlugin.onIabSetupFinished: " + "Problem setting up in-app billing: " + result);
                    return;
                }
                mInited = true;
                Util.log("GPlayIAPPlugin.onIabSetupFinished:" + "Setup successful.");
            }
        });

        // Registration is what routes onActivityResult to this object during purchases. dispose
        // removes it again.
        AndroidSystemBridge.getInstance().addListener(this);
        return true;
    }


    @Override
    public int[] getServices() {
        // Depends on createWithParam having run first, because mConfig is only assigned there.
        return mConfig.services;
    }

    @Override
    public void dispose() {
        // The helper is disposed and released only when setup has completed. Otherwise it is left
        // in place and a warning is logged.
        if (mInited) {
            if (mService != null) {
                mService.dispose();
                mService = null;
            }
            mInited = false;
        }else{
            Util.warning("GPlayIAPPlugin.dispose ----> I am disposed while init not over, this will probablly cause error or memory leak");
        }

        // mDisposed is set in both branches, so the setup callback becomes a no-op whether or not
        // setup had finished.
        mDisposed = true;
        AndroidSystemBridge.getInstance().removeListener(this);
    }

    // Maps a Google item type to a product type: "subs" -> 1, "inapp" -> 2, anything else -> 3
    private int encodeType(String googleType){
        // A null type would throw NullPointerException, because a String switch dereferences its
        // argument.
        switch (googleType){
            case "subs":
                return 1;

            case "inapp":
                return 2;

            default:
                return 3;
        }
    }

    private PaymentInfo  purchaseToPaymentInfo(final Purchase purchase) {

        PaymentInfo pay = new PaymentInfo();
        fillPaymentInfo(purchase, pay);
        return pay;
    }

    /**
     * Overwrites only the identity, type and receipt fields and leaves count, payload and desc
     * alone. This lets consume refresh the caller's own object without losing those fields.
     * purchaseInfo and purchaseSignature are the two fields that paymentInfoToPurchase later uses
     * to rebuild a Purchase.
     */
    private void fillPaymentInfo(final Purchase purchase, PaymentInfo pay){
        pay.productId = purchase.getSku();
        pay.paymentId = purchase.getOrderId();
        pay.productType = encodeType(purchase.getItemType());
        pay.purchaseSignature = purchase.getSignature();
        pay.purchaseReceipt = purchase.getOriginalJson();
        pay.purchaseInfo = pay.purchaseReceipt;
    }

    /**
     * Any exception from the Purchase constructor, such as unparsable JSON, becomes an
     * SDKErrorException with code 4 that carries the offending JSON. The type passes through
     * decodeType, so product type 3 is rebuilt as "inapp".
     */
    private Purchase paymentInfoToPurchase(PaymentInfo paymentInfo) throws SDKErrorException {
        try {
            return new Purchase(decodeType(paymentInfo.productType), paymentInfo.purchaseInfo, paymentInfo.purchaseSignature);
        }catch (Exception ex){
            throw new SDKErrorException(4, 0, "paymentInfo is wrong, the purchase json is:" + paymentInfo.purchaseInfo);
        }
    }

    private ProductInfo skuDetailToProductInfo(final SkuDetails skuDetails) {
        ProductInfo pi = new ProductInfo();
        pi.productId = skuDetails.getSku();
        pi.productType = encodeType(skuDetails.getType());
        pi.localePrice = skuDetails.getPrice();
        // Only the localized price string is available from the SKU details, so the numeric price
        // is always 0.
        pi.price = 0;
        pi.description = skuDetails.getDescription();
        pi.title = skuDetails.getTitle();

        return pi;
    }

    /**
     * Reverses encodeType for 1 and 2 only. Type 2, type 3 and any other value all map to "inapp".
     */
    private String decodeType(int type){
        switch (type) {
            case 1:
                return "subs";

            default:
                return "inapp";
        }
    }

    /**
     * Created in init and set to null in dispose once setup has completed.
     */
    private IabHelper mService;
    PluginConfig mConfig;
    /**
     * True only between a successful setup callback and dispose. It gates every request method and
     * onActivityResult.
     */
    private boolean mInited = false;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the plugin. That
     * thread needs a looper, and every posted request starts on it.
     */
    private Handler mHandler = new Handler();


    @Override
    public void pay(PARAMPay param, final PayOverListener onPayOver) {
        Util.log("GPlayIAPPlugin.pay");
        // The reply is seeded from the request, so even failure replies return productId, count,
        // payload and desc to the listener.
        final PaymentInfo pay = new PaymentInfo();
        pay.productId = param.productId;
        pay.count = param.count;
        pay.payload = param.payload;
        pay.desc = param.desc;

        final MSGPayment retMsg = new MSGPayment();
        retMsg.paymentInfo = pay;
        if(!mInited){
            retMsg.error = Util.createSDKError(9,0, "google play payment is not yet setup done!");
            onPayOver.onPayOver(retMsg);
            return;
        }
        Util.log("GPlayIAPPlugin.pay:Purchase ", pay.productId);
        int BUY_REQEST_CODE = 999;
        try {
            // The purchase result arrives later through onActivityResult, which forwards the
            // request code and intent to the helper.
            mService.launchPurchaseFlow(AndroidSystemBridge.getInstance().getMainActivity(), pay.productId, BUY_REQEST_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
                            if (result.isSuccess()) {
                                // The object built from the purchase has no payload or desc, so
                                // both are copied back from the request before the listener is
                                // called.
                                retMsg.paymentInfo = purchaseToPaymentInfo(purchase);
                                retMsg.paymentInfo = purchaseToPaymentInfo(purchase);
                                retMsg.paymentInfo.payload = param.payload;
                                retMsg.paymentInfo.desc = param.desc;
                                onPayOver.onPayOver(retMsg);

                            } else {
                                // Failure uses code 8 with the helper's response code and message.
                                // paymentInfo still holds the request-built record.
                                retMsg.error = Util.createSDKError(8, result.getResponse(), result.getMessage());
                                onPayOver.onPayOver(retMsg);
                            }
                        }
                    },
                    pay.payload);
        }catch (IllegalStateException ex){
            // On IllegalStateException, the user sees a short retry toast, flagEndAsync is called
            // on the helper, and code 5 is reported with the exception message.
            Toast.makeText(AndroidSystemBridge.getInstance().getMainActivity(), "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
            mService.flagEndAsync();


            retMsg.error = Util.createSDKError(5, 0, ex.getMessage());
            onPayOver.onPayOver(retMsg);
        }
    }

    @Override
    public void requestProductInfo(PARAMProductArray param, final RequestProductInfoListener onRequestProductInfoOver) {
        Util.log("GPlayIAPPlugin.requestProductInfo");
        final MSGProductArray retMsg = new MSGProductArray();
        if(!mInited){
            Util.warning("GPlayIAPPlugin.requestProductInfo Error: Initialize no finish");
            retMsg.error = Util.createSDKError(9, -1, "cann't request product info before plugin is inited");
            onRequestProductInfoOver.onRequestProductInfoOver(retMsg);
            return;
        }
        final ArrayList<String> subscriptProductIds = new ArrayList<>();
        final ArrayList<String> consumeProductIds = new ArrayList<>();

        // A null list is treated as empty, so the query still runs with two empty id lists.
        if(param.infos == null){
            param.infos = new ProductInfo[0];
        }
        for (ProductInfo productInfo : param.infos) {
            String pid = productInfo.productId;
            // Ids are split by type, and type 3 goes into both lists. For example, A of type 1 and
            // B of type 3 give subscriptions [A, B] and in-app [B]. Ids of any other type are
            // silently skipped.
            switch (productInfo.productType){
                case 1:
                    subscriptProductIds.add(pid);
                    break;

                case 2:
                    consumeProductIds.add(pid);
                    break;

                case 3:
                    subscriptProductIds.add(pid);
                    consumeProductIds.add(pid);
                    break;
            }
        }

        // The query starts from the handler's thread. An exception thrown while starting it is
        // caught inside the runnable and reported as code 5, not thrown to the caller.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.querySkuDetailsAsync(consumeProductIds, subscriptProductIds,
                            new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
                            if (result.isSuccess()) {

                                int index = 0;
                                // One ProductInfo is created per entry in the inventory's
                                // SKU-detail map, in that map's iteration order. Ids that the
                                // store does not return produce no entry.
                                ProductInfo[] infos = new ProductInfo[inventory.getAllSkuDetails().values().size()];
                                for (SkuDetails detail : inventory.getAllSkuDetails().values()) {
                                    infos[index] = skuDetailToProductInfo(detail);
                                    ++index;
                                }
                                retMsg.productInfos = infos;
                                onRequestProductInfoOver.onRequestProductInfoOver(retMsg);

                            } else {
                                retMsg.error = Util.createSDKError(5, result.getResponse(), result.getMessage());
                                onRequestProductInfoOver.onRequestProductInfoOver(retMsg);
                            }

                        }
                    });

                } catch (Exception ex) {
                    Util.warning("GPlayIAPPlugin.requestProductInfo Error:", ex.getMessage());


                    retMsg.error = Util.createSDKError(5, 0, ex.getMessage());
                    onRequestProductInfoOver.onRequestProductInfoOver(retMsg);
                }
            }
        });

    }

    @Override
    public void consume(PaymentInfo paymentInfo, final ConsumeListener onConsumeOver) {
        Util.log("GPlayIAPPlugin.consume");
        final MSGPayment retMsg = new MSGPayment();
        if(!mInited){
            Util.warning("GPlayIAPPlugin.consume Error: Initialize no finish");
            retMsg.error = Util.createSDKError(9, -1, "cann't consume before plugin is inited");
            onConsumeOver.onConsumeOver(retMsg);
            return;
        }


        try {
            // Conversion happens before anything is posted, so malformed payment data is reported
            // synchronously through the SDKErrorException handler below.
            final Purchase purchase = paymentInfoToPurchase(paymentInfo);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mService.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(final Purchase purchase, final IabResult result) {
                                if (result.isSuccess()) {
                                    // The caller's own PaymentInfo is reused and refreshed from
                                    // the purchase the helper returns, so fields the caller set,
                                    // such as count, payload and desc, survive.
                                    retMsg.paymentInfo = paymentInfo;
                                    fillPaymentInfo(purchase, retMsg.paymentInfo);
                                    onConsumeOver.onConsumeOver(retMsg);

                                } else {
                                    retMsg.error = Util.createSDKError(5, result.getResponse(), result.getMessage());
                                    onConsumeOver.onConsumeOver(retMsg);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        Util.warning("GPlayIAPPlugin.requestProductInfo Error:", ex.getMessage());


                        retMsg.error = Util.createSDKError(5, 0, ex.getMessage());
                        onConsumeOver.onConsumeOver(retMsg);

                    }
                }
            });
        } catch (SDKErrorException ex){
            // Passes on the error object carried by the exception, which is code 4 when
            // paymentInfoToPurchase fails.
            retMsg.error = ex.error;
            onConsumeOver.onConsumeOver(retMsg);
        }

    }

    @Override
    public void restore(RestoreListener onRestoreOver) {
        Util.log("GPlayIAPPlugin.restore");
        // On Google Play, restoring is the query of owned purchases.
        requestUnfinished(onRestoreOver::onRestoreOver);
    }

    @Override
    public void requestUnfinished(final RequestUnfinishedListener onRequestUnfinishedOver) {
        Util.log("GPlayIAPPlugin.requestUnfinished");
        // Serves both requestUnfinished and restore, so both report errors with the same codes: 9
        // before setup and 5 on query failure.
        final MSGPaymentArray retMsg = new MSGPaymentArray();
        if(!mInited){
            Util.warning("GPlayIAPPlugin.requestUnfinished Error: Initialize no finish");
            retMsg.error = Util.createSDKError(9, -1, "cann't request unfinished before plugin is inited");
            onRequestUnfinishedOver.onRequestUnfinishedOver(retMsg);
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.queryPurchaseAsync(

                            new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
                                    if (result.isSuccess()) {
                                        // The array is sized from the purchase list and filled in
                                        // its order. An empty inventory yields an empty array, not
                                        // null.
                                        PaymentInfo[] pays = new PaymentInfo[inventory.getAllPurchases().size()];
                                        int index = 0;
                                        for (final Purchase purchase : inventory.getAllPurchases()) {
                                            pays[index] = purchaseToPaymentInfo(purchase);
                                            ++index;
                                        }
                                        retMsg.paymentInfos = pays;
                                        onRequestUnfinishedOver.onRequestUnfinishedOver(retMsg);
                                    } else {
                                        retMsg.error = Util.createSDKError(5, result.getResponse(), result.getMessage());
                                        onRequestUnfinishedOver.onRequestUnfinishedOver(retMsg);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Util.warning("GPlayIAPPlugin.requestUnfinished Error:", ex.getMessage());


                    retMsg.error = Util.createSDKError(5, 0, ex.getMessage());
                    onRequestUnfinishedOver.onRequestUnfinishedOver(retMsg);
                }
            }
        });
    }

    private boolean mDisposed = false;

    @Override
    public void onCreate(Context context) {
        //nothing to do
    }

    @Override
    public void onResume() {
        //nothing to do
    }

    @Override
    public void onPause() {
        //nothing to do
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving before setup completes or after dispose are dropped, not forwarded.
        if (mInited && mService != null) {
            mService.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public RETFunctionCallResult callFunction(String s, String s1) {
        // No extra named functions are exposed. callFunction always returns null, and hasFunction
        // always returns false.
        return null;
    }

    @Override
    public boolean hasFunction(String s) {
        return false;
    }
}

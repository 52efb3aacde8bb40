/*
 * Tests the pay service through PayServiceCaller and reads each answer the plugin sends to the
 * engine with lastMessage. Without a paid store, the plugin's own IabHelper answers with store
 * errors. Tests that need success swap in PaidStore by writing GPlayIAPPlugin's private mService
 * field, through reflection, for each plugin on service 2. That swap happens after loadPay has let
 * setup finish. Each answer carries a msg number for its call type, the caller's context string,
 * and either an error object or the result.
 */
package com.prirovik.hippo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.app.Activity;

import com.prirovik.hippo.common.IPayService;
import com.prirovik.hippo.common.PayServiceCaller;
import com.prirovik.hippo.googleplay.GPlayIAPPlugin;
import com.prirovik.hippo.googleplay.IabHelper;
import com.prirovik.hippo.googleplay.IabResult;
import com.prirovik.hippo.googleplay.Inventory;
import com.prirovik.hippo.googleplay.Purchase;
import com.prirovik.hippo.googleplay.SkuDetails;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PayServiceTest extends HippoTestCase {

    /**
     * The receipt that PaidStore's purchase returns. Its productId and orderId come back as
     * productId and paymentId.
     */
    private static final String PURCHASE_JSON = "{\"productId\":\"gem_pack_10\",\"orderId\":\"GPA.1234\",\"purchaseToken\":\"tok\"}";

    /** A store that has been paid: set in place by the tests alone. */
    static class PaidStore extends IabHelper {
        /**
         * Records consume and query calls, so tests can check what reached the store.
         */
        final List<String> asked = new ArrayList<String>();

        PaidStore(Context context) {
            super(context, "");
            // Starts setup with an empty listener and idles, so whatever setup posts to the main
            // thread has run before the store is swapped in.
            startSetup(result -> { });
            idle();
        }

        @Override
        public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
            try {
                // Answers at once, whatever sku is asked for, with an inapp purchase built from
                // PURCHASE_JSON.
                listener.onIabPurchaseFinished(new IabResult(0, "paid"), new Purchase("inapp", PURCHASE_JSON, "signature"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void querySkuDetailsAsync(List<String> inappSkus, List<String> subsSkus, QueryInventoryFinishedListener listener) {
            // Records both lists, then answers with an inventory that holds only sub_month.
            asked.add("inapp " + inappSkus + " subs " + subsSkus);
            Inventory inventory = new Inventory();
            try {
                inventory.getAllSkuDetails().put("sub_month", new SkuDetails("subs",
                        "{\"productId\":\"sub_month\",\"price\":\"$1.99\",\"title\":\"Month\",\"description\":\"VIP\"}"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            listener.onQueryInventoryFinished(new IabResult(0, "ok"), inventory);
        }

        @Override
        public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
            asked.add("consume " + purchase.getSku());
            // Recorded before the inherited consume runs. The test expects error 5 with
            // channelErrno 8 from it.
            super.consumeAsync(purchase, listener);
        }
    }

    private PayServiceCaller loadPay() throws Exception {
        load(PAY, OS);
        // This extra idle lets the pay plugin's setup finish.
        // aCallBeforeSetupHasFinishedIsNotInitialised skips it and gets error 9.
        idle();
        return manager.getPayServiceCaller();
    }

    private PaidStore paidStore() throws Exception {
        PaidStore store = new PaidStore(activity);
        // With null as the first argument, the callback is run for the plugins on service 2, and
        // each gets the same PaidStore.
        manager.walkPlugin(null, 2, (IPayService plugin) -> {
            try {
                Field service = GPlayIAPPlugin.class.getDeclaredField("mService");
                service.setAccessible(true);
                service.set(plugin, store);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return true;
        });
        return store;
    }

    @Test
    public void payAnswersUnpaidWithTheStoresResponse() throws Exception {
        // The store has not been paid, so the test expects msg 5 with err 8 and channelErrno 3,
        // with the productId echoed back.
        loadPay().Plugin_pay("{\"productId\":\"gem_pack_10\",\"count\":1,\"payload\":\"order-42\"}", "shop");

        JSONObject answer = lastMessage();
        assertEquals(5, answer.getInt("msg"));
        assertEquals("AndroidGooglePlayIAP@Hippo", answer.getString("pluginId"));
        assertEquals("shop", answer.getString("context"));
        assertEquals(8, answer.getJSONObject("error").getInt("err"));
        assertEquals(3, answer.getJSONObject("error").getInt("channelErrno"));
        assertEquals("gem_pack_10", answer.getJSONObject("paymentInfo").getString("productId"));
    }

    @Test
    public void payWithUnreadableJsonIsAParameterError() throws Exception {
        // Plain text instead of JSON answers err 4.
        loadPay().Plugin_pay("gem_pack_10", "shop");
        assertEquals(4, lastMessage().getJSONObject("error").getInt("err"));
    }

    @Test
    public void aPaidPurchaseComesBackWithItsOrderPayloadAndDesc() throws Exception {
        PayServiceCaller pay = loadPay();
        paidStore();

        pay.Plugin_pay("{\"productId\":\"gem_pack_10\",\"count\":1,\"payload\":\"order-42\",\"desc\":\"10 gems\"}", "shop");

        JSONObject answer = lastMessage();
        assertFalse(answer.has("error"));
        JSONObject info = answer.getJSONObject("paymentInfo");
        assertEquals("gem_pack_10", info.getString("productId"));
        assertEquals("GPA.1234", info.getString("paymentId"));
        assertEquals("order-42", info.getString("payload"));
        assertEquals("10 gems", info.getString("desc"));
        // productType 2 is the inapp type, matching the mapping that the product list test shows.
        assertEquals(2, info.getInt("productType"));
        assertEquals(PURCHASE_JSON, info.getString("purchaseReceipt"));
        assertEquals("signature", info.getString("purchaseSignature"));
    }

    @Test
    public void consumeAsksTheStoreOnlyForAReadablePurchase() throws Exception {
        PayServiceCaller pay = loadPay();
        PaidStore store = paidStore();

        // purchaseInfo is not JSON, so the call fails with err 4 before the store is asked.
        pay.Plugin_consume("{\"productId\":\"gem_pack_10\",\"productType\":2,\"purchaseInfo\":\"not json\"}", "bag");
        assertEquals(4, lastMessage().getJSONObject("error").getInt("err"));
        assertTrue(store.asked.isEmpty());

        // No productId is given here: the sku gem_pack_10 is read from purchaseInfo, as the asked
        // log shows.
        pay.Plugin_consume(new JSONObject().put("productType", 2).put("purchaseInfo", PURCHASE_JSON).toString(), "bag");
        JSONObject answer = lastMessage();
        assertEquals(7, answer.getInt("msg"));
        assertEquals("bag", answer.getString("context"));
        assertEquals(5, answer.getJSONObject("error").getInt("err"));
        assertEquals(8, answer.getJSONObject("error").getInt("channelErrno"));
        assertEquals("[consume gem_pack_10]", store.asked.toString());
    }

    @Test
    public void restoreAndUnfinishedEachDeliverTheOwnedPurchases() throws Exception {
        PayServiceCaller pay = loadPay();

        // Each answer is taken before the next call, so the two answers are not mixed.
        pay.Plugin_restore("restore");
        JSONObject restored = lastMessage();
        pay.Plugin_requestUnfinished("unfinished");
        JSONObject unfinished = lastMessage();

        assertEquals(6, restored.getInt("msg"));
        assertEquals("restore", restored.getString("context"));
        assertFalse(restored.has("error"));
        assertEquals(8, unfinished.getInt("msg"));
        assertEquals("unfinished", unfinished.getString("context"));
        assertFalse(unfinished.has("error"));
    }

    @Test
    public void productListAsksTheStoreForTheIdsByProductType() throws Exception {
        PayServiceCaller pay = loadPay();
        PaidStore store = paidStore();

        // Type 1 goes to subs, 2 to inapp and 3 to both lists, so starter appears in each.
        pay.Plugin_requestProductList("{\"infos\":[{\"productId\":\"sub_month\",\"productType\":1},"
                + "{\"productId\":\"gem_pack_10\",\"productType\":2},{\"productId\":\"starter\",\"productType\":3}]}", "list");

        JSONObject answer = lastMessage();
        assertEquals("[inapp [gem_pack_10, starter] subs [sub_month, starter]]", store.asked.toString());
        assertEquals(9, answer.getInt("msg"));
        JSONObject product = answer.getJSONArray("productInfos").getJSONObject(0);
        assertEquals("sub_month", product.getString("productId"));
        assertEquals(1, product.getInt("productType"));
        assertEquals("$1.99", product.getString("localePrice"));
        assertEquals("Month", product.getString("title"));
    }

    @Test
    public void aCallBeforeSetupHasFinishedIsNotInitialised() throws Exception {
        load(PAY, OS);
        manager.getPayServiceCaller().Plugin_pay("{\"productId\":\"gem_pack_10\"}", "shop");
        // Without the idle in loadPay, setup has not finished, and the call answers err 9.
        assertEquals(9, lastMessage().getJSONObject("error").getInt("err"));
    }

    @Test
    public void withNoPayPluginEachCallIsNotSupported() throws Exception {
        load(OS);
        PayServiceCaller pay = manager.getPayServiceCaller();
        pay.Plugin_pay("{\"productId\":\"gem_pack_10\"}", "c");
        pay.Plugin_consume("{\"productId\":\"gem_pack_10\"}", "c");
        pay.Plugin_restore("c");
        pay.Plugin_requestUnfinished("c");
        // With no plugin on service 2, each call answers err 7 under its own msg number, in call
        // order: pay 5, consume 7, restore 6, unfinished 8 and product list 9.
        pay.Plugin_requestProductList("{\"infos\":[]}", "c");

        // messages() idles first, so all five answers are in before they are counted.
        List<JSONObject> sent = messages();
        int[] types = {5, 7, 6, 8, 9};
        assertEquals(types.length, sent.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], sent.get(i).getInt("msg"));
            assertEquals(7, sent.get(i).getJSONObject("error").getInt("err"));
        }
    }
}

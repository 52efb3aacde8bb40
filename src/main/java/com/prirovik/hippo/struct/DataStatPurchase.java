/*
 * Carries the details of one purchase (user, revenue, product, payload, description, payment id,
 * count, product type, and receipt, signature and extra info strings). It converts them to and
 * from a flat JSON object whose keys match the field names. encode always writes the three int
 * fields but writes each string only when non-null. decode restores only the keys present, so a
 * round trip keeps nulls as nulls and unset ints as 0.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class DataStatPurchase {
    public String userId;
    /**
     * Revenue is an int and is always written by encode, even when it is 0.
     */
    public int revenue;
    public String productId;
    public String payload;
    public String desc;
    public String paymentId;
    public int count;
    /**
     * Integer product category as supplied by the caller; its values are not interpreted here.
     */
    public int productType;
    public String purchaseReceipt;
    public String purchaseSignature;
    public String purchaseInfo;

    public DataStatPurchase() {
        userId = null;
        revenue = 0;
        productId = null;
        payload = null;
        desc = null;
        paymentId = null;
        count = 0;
        productType = 0;
        purchaseReceipt = null;
        purchaseSignature = null;
        purchaseInfo = null;
    }

    /**
     * Zero-valued revenue, count and productType are still written, so the receiver cannot tell an
     * unset int from an explicit 0.
     */
    public JSONObject encode() {
        JSONObject json = new JSONObject();
        try {
            if (userId != null) {
                json.put("userId", userId);
            }
            json.put("revenue", revenue);
            if (productId != null) {
                json.put("productId", productId);
            }
            if (payload != null) {
                json.put("payload", payload);
            }
            if (desc != null) {
                json.put("desc", desc);
            }
            if (paymentId != null) {
                json.put("paymentId", paymentId);
            }
            json.put("count", count);
            json.put("productType", productType);
            if (purchaseReceipt != null) {
                json.put("purchaseReceipt", purchaseReceipt);
            }
            if (purchaseSignature != null) {
                json.put("purchaseSignature", purchaseSignature);
            }
            if (purchaseInfo != null) {
                json.put("purchaseInfo", purchaseInfo);
            }
        } catch (Exception ex) {
            Util.log("exception while Serialize DataStatPurchase, ex = ", ex.toString());
        }
        return json;
    }

    /**
     * Keys are read one by one, so a single bad value, such as a non-numeric "count", throws. The
     * exception is caught below and makes the whole result null rather than a partly filled
     * object.
     */
    public static DataStatPurchase decode(JSONObject json) {
        try {
            DataStatPurchase value = new DataStatPurchase();
            if (json.has("userId")) {
                value.userId = json.getString("userId");
            }
            if (json.has("revenue")) {
                value.revenue = json.getInt("revenue");
            }
            if (json.has("productId")) {
                value.productId = json.getString("productId");
            }
            if (json.has("payload")) {
                value.payload = json.getString("payload");
            }
            if (json.has("desc")) {
                value.desc = json.getString("desc");
            }
            if (json.has("paymentId")) {
                value.paymentId = json.getString("paymentId");
            }
            if (json.has("count")) {
                value.count = json.getInt("count");
            }
            if (json.has("productType")) {
                value.productType = json.getInt("productType");
            }
            if (json.has("purchaseReceipt")) {
                value.purchaseReceipt = json.getString("purchaseReceipt");
            }
            if (json.has("purchaseSignature")) {
                value.purchaseSignature = json.getString("purchaseSignature");
            }
            if (json.has("purchaseInfo")) {
                value.purchaseInfo = json.getString("purchaseInfo");
            }
            return value;
        } catch (Exception ex) {
            Util.log("exception while Deserialize DataStatPurchase, ex = ", ex.toString());
            return null;
        }
    }
}

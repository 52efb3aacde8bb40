/*
 * Records one payment: product id, payload, description, payment id, count, product type, and the
 * purchase receipt, signature and info strings, converting them to and from a JSONObject with each
 * field under its own name. encode skips null strings but always writes the two int fields, so a
 * round trip keeps count and productType while null strings stay null. decode starts from a fresh
 * instance whose strings are null and ints 0, then overwrites only the keys present.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class PaymentInfo{
    public String productId;
    public String payload;
    public String desc;
    public String paymentId;
    public int count;
    public int productType;
    public String purchaseReceipt;
    public String purchaseSignature;
    public String purchaseInfo;

    /**
     * All strings start null and both ints start at 0; these are also what decode leaves for keys
     * missing from its input.
     */
    public PaymentInfo(){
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

    public JSONObject encode() {
        JSONObject retObj = new JSONObject();
        try {
            if (productId != null){
                retObj.put("productId", productId);
            }
            if (payload != null){
                retObj.put("payload", payload);
            }
            if (desc != null){
                retObj.put("desc", desc);
            }
            if (paymentId != null){
                retObj.put("paymentId", paymentId);
            }
            // The ints are written even when 0, because a primitive has no null to mark it absent.
            retObj.put("count", count);
            retObj.put("productType", productType);
            if (purchaseReceipt != null){
                retObj.put("purchaseReceipt", purchaseReceipt);
            }
            if (purchaseSignature != null){
                retObj.put("purchaseSignature", purchaseSignature);
            }
            if (purchaseInfo != null){
                retObj.put("purchaseInfo", purchaseInfo);
            }
        } catch(Exception ex){
            Util.log("exception while Serialize PaymentInfo, ex = ", ex.toString());
        }
        return retObj;
    }

    /**
     * Keys are read in the same order encode writes them. The first value that can't be read as
     * its type throws; the exception is logged and null is returned, and any fields already read
     * are dropped. A null obj fails the same way at the first has call.
     */
    public static PaymentInfo decode(JSONObject obj) {
        PaymentInfo ret = null;
        try {
            ret = new PaymentInfo();
            if (obj.has("productId")){
                String field = obj.getString("productId");
                ret.productId = field;
            }
            if (obj.has("payload")){
                String field = obj.getString("payload");
                ret.payload = field;
            }
            if (obj.has("desc")){
                String field = obj.getString("desc");
                ret.desc = field;
            }
            if (obj.has("paymentId")){
                String field = obj.getString("paymentId");
                ret.paymentId = field;
            }
            if (obj.has("count")){
                int field = obj.getInt("count");
                ret.count = field;
            }
            if (obj.has("productType")){
                int field = obj.getInt("productType");
                ret.productType = field;
            }
            if (obj.has("purchaseReceipt")){
                String field = obj.getString("purchaseReceipt");
                ret.purchaseReceipt = field;
            }
            if (obj.has("purchaseSignature")){
                String field = obj.getString("purchaseSignature");
                ret.purchaseSignature = field;
            }
            if (obj.has("purchaseInfo")){
                String field = obj.getString("purchaseInfo");
                ret.purchaseInfo = field;
            }
        } catch(Exception ex){
            Util.log("exception while Deserialize PaymentInfo, ex = ", ex.toString());
            ret = null;
        }
        return ret;
    }
}

/*
 * Carries a pay request's product id, description, payload and count, and converts it to and from
 * an org.json JSONObject. encode writes only the strings that are not null but always writes
 * count; decode reads whichever keys exist and leaves null or 0 for the absent ones.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class PARAMPay{
    public String productId;
    public String desc;
    public String payload;
    public int count;

    public PARAMPay(){
        productId = null;
        desc = null;
        payload = null;
        count = 0;
    }

    /**
     * If put throws, the exception goes to Util.log and the object built so far is returned.
     */
    public JSONObject encode() {
        JSONObject retObj = new JSONObject();
        try {
            if (productId != null){
                retObj.put("productId", productId);
            }
            if (desc != null){
                retObj.put("desc", desc);
            }
            if (payload != null){
                retObj.put("payload", payload);
            }
            retObj.put("count", count);
        } catch(Exception ex){
            Util.log("exception while Serialize PARAMPay, ex = ", ex.toString());
        }
        return retObj;
    }

    /**
     * A null obj, or a value of the wrong type, throws inside the try, so the failure is logged
     * and null is returned, never a partly filled object.
     */
    public static PARAMPay decode(JSONObject obj) {
        PARAMPay ret = null;
        try {
            ret = new PARAMPay();
            if (obj.has("productId")){
                String field = obj.getString("productId");
                ret.productId = field;
            }
            if (obj.has("desc")){
                String field = obj.getString("desc");
                ret.desc = field;
            }
            if (obj.has("payload")){
                String field = obj.getString("payload");
                ret.payload = field;
            }
            if (obj.has("count")){
                int field = obj.getInt("count");
                ret.count = field;
            }
        } catch(Exception ex){
            Util.log("exception while Deserialize PARAMPay, ex = ", ex.toString());
            ret = null;
        }
        return ret;
    }
}

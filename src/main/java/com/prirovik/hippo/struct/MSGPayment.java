/*
 * Wraps a single PaymentInfo with a message code, plugin id, context and SDKError for exchange as
 * JSON. encode nests paymentInfo.encode() under "paymentInfo" and error.encode() under "error",
 * each only when it is non-null; msg is always written. decode rebuilds the nested payment through
 * PaymentInfo.decode and the error through SDKError.decode, and leaves absent keys at null or 0.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class MSGPayment {
    public PaymentInfo paymentInfo=null;
    public int msg= 0;
    public String pluginId;
    public String context;
    public SDKError error=null;
     
    public MSGPayment(){
        this.pluginId = null;
        this.context = null;
        this.error = null;
    }

    /**
     * An exception, including one raised inside the nested encode calls, is logged and the object
     * built up to that point is returned.
     */
    public JSONObject encode() {
        JSONObject jsobj = new JSONObject();
        try {
            if (paymentInfo != null) {
                jsobj.put("paymentInfo",this.paymentInfo.encode());
            }
            jsobj.put("msg", msg);
            if (pluginId != null) {
                jsobj.put("pluginId", pluginId);
            }

            if (context != null) {
                jsobj.put("context", context);
            }

            if (error != null) {
                jsobj.put("error",error.encode());
            } 

        } catch (Exception e) {
            Util.log("exception while Serialize MSGPayment, ex = ", e.toString());
        }
        return jsobj;
    }

    public static MSGPayment decode(JSONObject jsobj){
        MSGPayment result = null;
        try{
            result = new MSGPayment();
            
            // A "paymentInfo" value that is not a JSON object makes getJSONObject throw, which
            // discards the whole message, not just this field.
            if(jsobj.has("paymentInfo")){
                JSONObject jsobjPaymentInfo = jsobj.getJSONObject("paymentInfo");
                if(jsobjPaymentInfo == null){
                    result.paymentInfo = null;
                }else{
                    result.paymentInfo = PaymentInfo.decode(jsobjPaymentInfo);
                }
            }
            if(jsobj.has("msg")){
                result.msg = jsobj.getInt("msg");
            }
            if(jsobj.has("pluginId")){
                result.pluginId = jsobj.getString("pluginId");
            }
            if(jsobj.has("context")){
                result.context = jsobj.getString("context");
            }
            if(jsobj.has("error")){
                JSONObject jsonObjError = jsobj.getJSONObject("error");
                if(jsonObjError == null){
                    result.error = null;
                }else{
                    result.error = SDKError.decode(jsonObjError);
                }
            }
        }catch(Exception e){
            Util.log("exception while Deserialize MSGPayment, ex = ", e.toString());
            return null;  
        }
        return result;
    }
}

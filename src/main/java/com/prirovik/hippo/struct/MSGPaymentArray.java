/*
 * Wraps an array of PaymentInfo with a message code, plugin id, context and SDKError, and converts
 * it to and from a JSONObject. The array becomes a JSON array of encoded entries. encode writes
 * msg every time and each other field only when it is set, and decode rebuilds each element
 * through PaymentInfo.decode. The array does not always survive a round trip unchanged: null
 * elements are dropped and an empty array comes back as null.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSGPaymentArray {
    public PaymentInfo[] paymentInfos=null;
    public int msg= 0;
    public String pluginId;
    public String context;
    public SDKError error=null;
     
    public MSGPaymentArray(){
        this.pluginId = null;
        this.context = null;
        this.error = null;
    }

    public JSONObject encode() {
        JSONObject jsobj = new JSONObject();
        try {
            // With a zero-length array, jsarray stays null, and org.json's put with a null value
            // stores no key, so no "paymentInfos" key is written. Null entries are skipped, so {a,
            // null, b} is encoded as a two-element JSON array.
            if (paymentInfos != null) {
                JSONArray jsarray = null;
                if(paymentInfos==null||paymentInfos.length==0){
                    jsarray = null;
                }else{
                    jsarray = new JSONArray();
                    for(int i=0;i<paymentInfos.length;i++){
                        if(paymentInfos[i] == null){
                            continue;
                        }
                        jsarray.put(paymentInfos[i].encode());
                    }
                }
                jsobj.put("paymentInfos",jsarray);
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
            Util.log("exception while Serialize MSGPaymentArray, ex = ", e.toString());
        }
        return jsobj;
    }

    public static MSGPaymentArray decode(JSONObject jsobj){
        MSGPaymentArray result = null;
        try{
            result = new MSGPaymentArray();
            
            // An empty JSON array is decoded as null rather than as a zero-length array. Otherwise
            // the Java array has exactly the JSON array's length, e.g. two entries give
            // paymentInfos.length == 2.
            if(jsobj.has("paymentInfos")){
                JSONArray jsarrayPaymentInfos = jsobj.getJSONArray("paymentInfos");
                if(jsarrayPaymentInfos == null||jsarrayPaymentInfos.length()==0){
                    result.paymentInfos=null;
                }else{
                    PaymentInfo[] paymentInfosDe = new PaymentInfo[jsarrayPaymentInfos.length()];
                    for(int i=0;i<jsarrayPaymentInfos.length();i++){
                        // A non-object element makes getJSONObject throw, so one bad entry nulls
                        // the whole decoded message.
                        JSONObject jsonObjPaymentInfos = jsarrayPaymentInfos.getJSONObject(i);
                        if(jsonObjPaymentInfos == null){
                            paymentInfosDe[i] = null;
                        }else{
                            paymentInfosDe[i] = PaymentInfo.decode(jsonObjPaymentInfos);
                        }
                    }
                    result.paymentInfos = paymentInfosDe;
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
            Util.log("exception while Deserialize MSGPaymentArray, ex = ", e.toString());
            return null;  
        }
        return result;
    }
}

/*
 * Wraps an array of ProductInfo together with a message code, plugin id, context and SDKError. The
 * array is encoded as a JSON array under "productInfos", with each element produced by
 * ProductInfo.encode. decode reverses the mapping through ProductInfo.decode and sets only the
 * fields whose keys are present. Because encoding drops null elements and empty arrays, a decoded
 * array can be shorter than the original, or null where the original was empty.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSGProductArray {
    public ProductInfo[] productInfos=null;
    public int msg= 0;
    public String pluginId;
    public String context;
    public SDKError error=null;
     
    public MSGProductArray(){
        this.pluginId = null;
        this.context = null;
        this.error = null;
    }

    public JSONObject encode() {
        JSONObject jsobj = new JSONObject();
        try {
            // A zero-length array leaves jsarray null, and org.json's put with a null value stores
            // no key. Null entries are skipped, so {p1, null, p2} is written as two elements.
            if (productInfos != null) {
                JSONArray jsarray = null;
                if(productInfos==null||productInfos.length==0){
                    jsarray = null;
                }else{
                    jsarray = new JSONArray();
                    for(int i=0;i<productInfos.length;i++){
                        if(productInfos[i] == null){
                            continue;
                        }
                        jsarray.put(productInfos[i].encode());
                    }
                }
                jsobj.put("productInfos",jsarray);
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
            Util.log("exception while Serialize MSGProductArray, ex = ", e.toString());
        }
        return jsobj;
    }

    public static MSGProductArray decode(JSONObject jsobj){
        MSGProductArray result = null;
        try{
            result = new MSGProductArray();
            
            // An empty JSON array decodes as null. Otherwise the new array matches the JSON
            // length, e.g. three elements give productInfos.length == 3.
            if(jsobj.has("productInfos")){
                JSONArray jsarrayProductInfos = jsobj.getJSONArray("productInfos");
                if(jsarrayProductInfos == null||jsarrayProductInfos.length()==0){
                    result.productInfos=null;
                }else{
                    ProductInfo[] productInfosDe = new ProductInfo[jsarrayProductInfos.length()];
                    for(int i=0;i<jsarrayProductInfos.length();i++){
                        // An element that is not a JSON object throws here, and the catch then
                        // returns null for the whole message instead of a partial array.
                        JSONObject jsonObjProductInfos = jsarrayProductInfos.getJSONObject(i);
                        if(jsonObjProductInfos == null){
                            productInfosDe[i] = null;
                        }else{
                            productInfosDe[i] = ProductInfo.decode(jsonObjProductInfos);
                        }
                    }
                    result.productInfos = productInfosDe;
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
            Util.log("exception while Deserialize MSGProductArray, ex = ", e.toString());
            return null;  
        }
        return result;
    }
}

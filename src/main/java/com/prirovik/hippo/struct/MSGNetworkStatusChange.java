/*
 * Carries a network status change message: the new status code, a message code, an optional plugin
 * id and context, and a nested SDKError. It maps these to and from a JSONObject whose keys match
 * the field names. newStatus and msg are always written, even when 0, while the three reference
 * fields are written only when set. decode fills a fresh instance key by key, so an absent key
 * leaves that field at its default.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class MSGNetworkStatusChange {
    public int newStatus = 0;
    public int msg= 0;
    public String pluginId;
    public String context;
    public SDKError error=null;
     
    public MSGNetworkStatusChange(){
        this.pluginId = null;
        this.context = null;
        this.error = null;
    }

    /**
     * A failure is logged and the partly built object is still returned.
     */
    public JSONObject encode() {
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("newStatus", newStatus);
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
            Util.log("exception while Serialize MSGNetworkStatusChange, ex = ", e.toString());
        }
        return jsobj;
    }

    /**
     * A null argument or a value of the wrong type makes the method log and return null instead of
     * a partially filled object.
     */
    public static MSGNetworkStatusChange decode(JSONObject jsobj){
        MSGNetworkStatusChange result = null;
        try{
            result = new MSGNetworkStatusChange();
            
            if(jsobj.has("newStatus")){
                result.newStatus = jsobj.getInt("newStatus");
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
            Util.log("exception while Deserialize MSGNetworkStatusChange, ex = ", e.toString());
            return null;  
        }
        return result;
    }
}

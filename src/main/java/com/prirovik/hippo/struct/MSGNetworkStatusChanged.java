/*
 * Holds a network status message with the new status code, a message code, an optional plugin id
 * and context, and a nested SDKError, and maps it to and from a JSONObject keyed by the field
 * names. Its fields, keys and logic match MSGNetworkStatusChange one for one. encode always writes
 * both ints and writes the reference fields only when they are non-null. decode leaves any absent
 * key at its default.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class MSGNetworkStatusChanged {
    public int newStatus = 0;
    public int msg= 0;
    public String pluginId;
    public String context;
    public SDKError error=null;
     
    public MSGNetworkStatusChanged(){
        this.pluginId = null;
        this.context = null;
        this.error = null;
    }

    /**
     * Exceptions are logged rather than thrown. The returned object holds the keys that were put
     * before the failure.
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
            Util.log("exception while Serialize MSGNetworkStatusChanged, ex = ", e.toString());
        }
        return jsobj;
    }

    public static MSGNetworkStatusChanged decode(JSONObject jsobj){
        MSGNetworkStatusChanged result = null;
        try{
            result = new MSGNetworkStatusChanged();
            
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
            // A present "error" whose value is not a JSON object makes getJSONObject throw, and
            // the catch below then discards the entire result.
            if(jsobj.has("error")){
                JSONObject jsonObjError = jsobj.getJSONObject("error");
                if(jsonObjError == null){
                    result.error = null;
                }else{
                    result.error = SDKError.decode(jsonObjError);
                }
            }
        }catch(Exception e){
            Util.log("exception while Deserialize MSGNetworkStatusChanged, ex = ", e.toString());
            return null;  
        }
        return result;
    }
}

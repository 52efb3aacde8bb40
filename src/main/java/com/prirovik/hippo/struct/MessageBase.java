/*
 * Holds the four fields that every MSG class in this package also declares (a message code, plugin
 * id, context and SDKError) and converts them to and from a JSONObject. msg is always written and
 * the others only when non-null, with the error nested through SDKError.encode.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class MessageBase {
    public int msg = 0;
    public String pluginId;
    public String context;
    public SDKError error;
    
    public MessageBase() {
        this.pluginId = null;
        this.context = null;
        this.error = null;
    }

    /**
     * Failures are logged and the partial object is returned, so the result is never null.
     */
    public JSONObject encode() {
        JSONObject jsobj = new JSONObject();
        try {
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
            Util.log("exception while Serialize MessageBase, ex = ", e.toString());
        }
        return jsobj;
    }

    /**
     * A null argument or a mistyped value, e.g. "msg":"x", is caught and logged, and the result
     * becomes null, so callers must check it.
     */
    public static MessageBase decode(JSONObject jsobj){
        MessageBase result = null;
        try{
            result = new MessageBase();
            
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
            Util.log("exception while Deserialize MessageBase, ex = ", e.toString());
            return null;  
        }
        return result;
    }
}

/*
 * Holds a GDPR result message (return code, message code, optional plugin id, context and nested
 * SDKError) and converts it to and from an org.json object. encode writes both int fields every
 * time but each reference field only when it is non-null. decode reads each key only if it is
 * present, so a missing key keeps its default of 0 or null.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class MSGGDPR {
    public int ret = 0;
    public int msg= 0;
    public String pluginId;
    public String context;
    public SDKError error=null;
     
    public MSGGDPR(){
        this.pluginId = null;
        this.context = null;
        this.error = null;
    }

    /**
     * Errors are logged, not thrown. Whatever was added before the failure is returned, so the
     * result is never null.
     */
    public JSONObject encode() {
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("ret", ret);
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
            Util.log("exception while Serialize MSGGDPR, ex = ", e.toString());
        }
        return jsobj;
    }

    /**
     * Any exception, such as a null argument or "ret":"abc" making getInt fail, is logged and
     * makes the whole result null, so callers must null-check it.
     */
    public static MSGGDPR decode(JSONObject jsobj){
        MSGGDPR result = null;
        try{
            result = new MSGGDPR();
            
            if(jsobj.has("ret")){
                result.ret = jsobj.getInt("ret");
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
            Util.log("exception while Deserialize MSGGDPR, ex = ", e.toString());
            return null;  
        }
        return result;
    }
}

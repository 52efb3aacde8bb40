/*
 * Carries a share result (return code, optional package name, message code, plugin id, context and
 * SDKError) with conversion to and from a JSONObject. encode writes ret and msg every time and the
 * four reference fields only when they are non-null. Their order does not matter for decoding,
 * because keys are looked up by name. decode starts from a fresh instance and copies each key that
 * is present.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class MSGShare {
    public int ret = 0;
    public String packageName;
    public int msg= 0;
    public String pluginId;
    public String context;
    public SDKError error=null;
     
    public MSGShare(){
        this.pluginId = null;
        this.context = null;
        this.error = null;
    }

    /**
     * Exceptions are logged and swallowed, so the caller receives whatever was put before the
     * failure.
     */
    public JSONObject encode() {
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("ret", ret);
            jsobj.put("msg", msg);
            if (packageName != null) {
                jsobj.put("packageName", packageName);
            }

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
            Util.log("exception while Serialize MSGShare, ex = ", e.toString());
        }
        return jsobj;
    }

    /**
     * Returns null on any failure, such as a null argument or a non-numeric "ret", even if earlier
     * fields were already read.
     */
    public static MSGShare decode(JSONObject jsobj){
        MSGShare result = null;
        try{
            result = new MSGShare();
            
            if(jsobj.has("ret")){
                result.ret = jsobj.getInt("ret");
            }
            if(jsobj.has("packageName")){
                result.packageName = jsobj.getString("packageName");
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
            Util.log("exception while Deserialize MSGShare, ex = ", e.toString());
            return null;  
        }
        return result;
    }
}

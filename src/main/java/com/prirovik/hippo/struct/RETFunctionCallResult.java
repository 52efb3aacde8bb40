/*
 * Holds a plugin id and a result string and converts them to and from a JSONObject. Each is
 * written only when it is not null and read only when its key is present.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class RETFunctionCallResult{
    public String pluginId;
    public String result;

    public RETFunctionCallResult(){
        pluginId = null;
        result = null;
    }

    public JSONObject encode() {
        JSONObject retObj = new JSONObject();
        try {
            if (pluginId != null){
                retObj.put("pluginId", pluginId);
            }
            if (result != null){
                retObj.put("result", result);
            }
        } catch(Exception ex){
            Util.log("exception while Serialize RETFunctionCallResult, ex = ", ex.toString());
        }
        return retObj;
    }

    /**
     * A missing key leaves that field null, so an empty JSON object decodes to an instance with
     * both fields null; a null obj is logged and gives null.
     */
    public static RETFunctionCallResult decode(JSONObject obj) {
        RETFunctionCallResult ret = null;
        try {
            ret = new RETFunctionCallResult();
            if (obj.has("pluginId")){
                String field = obj.getString("pluginId");
                ret.pluginId = field;
            }
            if (obj.has("result")){
                String field = obj.getString("result");
                ret.result = field;
            }
        } catch(Exception ex){
            Util.log("exception while Deserialize RETFunctionCallResult, ex = ", ex.toString());
            ret = null;
        }
        return ret;
    }
}

/*
 * Holds an error code, a channel error number and an optional message, and converts them to and
 * from a JSONObject.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class SDKError{
    public int err;
    public int channelErrno;
    public String errmsg;

    public SDKError(){
        err = 0;
        channelErrno = 0;
        errmsg = null;
    }

    public JSONObject encode() {
        JSONObject retObj = new JSONObject();
        try {
            // Both codes are always written, even when 0, while a null errmsg is left out.
            retObj.put("err", err);
            retObj.put("channelErrno", channelErrno);
            if (errmsg != null){
                retObj.put("errmsg", errmsg);
            }
        } catch(Exception ex){
            Util.log("exception while Serialize SDKError, ex = ", ex.toString());
        }
        return retObj;
    }

    /**
     * Absent keys keep the defaults 0, 0 and null, so an empty JSON object decodes to an error
     * with both codes 0. Failures are logged and give null.
     */
    public static SDKError decode(JSONObject obj) {
        SDKError ret = null;
        try {
            ret = new SDKError();
            if (obj.has("err")){
                int field = obj.getInt("err");
                ret.err = field;
            }
            if (obj.has("channelErrno")){
                int field = obj.getInt("channelErrno");
                ret.channelErrno = field;
            }
            if (obj.has("errmsg")){
                String field = obj.getString("errmsg");
                ret.errmsg = field;
            }
        } catch(Exception ex){
            Util.log("exception while Deserialize SDKError, ex = ", ex.toString());
            ret = null;
        }
        return ret;
    }
}

/*
 * Holds a login user id and converts it to and from JSON, leaving out a null userId on encode, so
 * an empty object decodes back to a null id.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class DataStatLogin {
    public String userId;

    public DataStatLogin() {
        userId = null;
    }

    public JSONObject encode() {
        JSONObject json = new JSONObject();
        try {
            if (userId != null) {
                json.put("userId", userId);
            }
        } catch (Exception ex) {
            Util.log("exception while Serialize DataStatLogin, ex = ", ex.toString());
        }
        return json;
    }

    /**
     * Any exception, such as one from a null json argument, is logged and turns into a null
     * result.
     */
    public static DataStatLogin decode(JSONObject json) {
        try {
            DataStatLogin value = new DataStatLogin();
            if (json.has("userId")) {
                value.userId = json.getString("userId");
            }
            return value;
        } catch (Exception ex) {
            Util.log("exception while Deserialize DataStatLogin, ex = ", ex.toString());
            return null;
        }
    }
}

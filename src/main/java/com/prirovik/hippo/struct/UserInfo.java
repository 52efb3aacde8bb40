/*
 * Holds a user's id, name, token, email, an int status and an int array of permissions, and
 * converts them to and from a JSONObject with each field under its own name. encode leaves out
 * null strings, always writes status, and writes the permissions as a JSON array. decode fills
 * only the keys that are present and keeps null or 0 for the rest.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo{
    public String userId;
    public String userName;
    public String userToken;
    public String email;
    public int status;
    public int[] userPermissions;

    public UserInfo(){
        userId = null;
        userName = null;
        userToken = null;
        email = null;
        status = 0;
        userPermissions = null;
    }

    public JSONObject encode() {
        JSONObject retObj = new JSONObject();
        try {
            if (userId != null){
                retObj.put("userId", userId);
            }
            if (userName != null){
                retObj.put("userName", userName);
            }
            if (userToken != null){
                retObj.put("userToken", userToken);
            }
            if (email != null){
                retObj.put("email", email);
            }
            retObj.put("status", status);
            if (userPermissions != null){
                JSONArray arrObj = null;
                // A zero-length permissions array leaves arrObj null, and put with null stores no
                // key, so new int[0] encodes like null and decodes back as null.
                if (userPermissions != null && userPermissions.length != 0){
                    arrObj = new JSONArray();
                    for (int j=0; j<userPermissions.length; ++j){
                        // Values are written in array order, so decode rebuilds them at the same
                        // indexes.
                        arrObj.put(userPermissions[j]);
                    }
                }
                retObj.put("userPermissions", arrObj);
            }
        } catch(Exception ex){
            Util.log("exception while Serialize UserInfo, ex = ", ex.toString());
        }
        return retObj;
    }

    /**
     * A null obj throws at the first has call and is handled by the same catch, which logs it and
     * returns null.
     */
    public static UserInfo decode(JSONObject obj) {
        UserInfo ret = null;
        try {
            ret = new UserInfo();
            if (obj.has("userId")){
                String field = obj.getString("userId");
                ret.userId = field;
            }
            if (obj.has("userName")){
                String field = obj.getString("userName");
                ret.userName = field;
            }
            if (obj.has("userToken")){
                String field = obj.getString("userToken");
                ret.userToken = field;
            }
            if (obj.has("email")){
                String field = obj.getString("email");
                ret.email = field;
            }
            if (obj.has("status")){
                int field = obj.getInt("status");
                ret.status = field;
            }
            if (obj.has("userPermissions")){
                JSONArray arrObj = obj.getJSONArray("userPermissions");
                int[] arrField = null;
                // An empty JSON array becomes null, and a two-element array such as [1, 3] becomes
                // new int[]{1, 3}. An element that getInt can't convert throws, and the whole
                // decode is logged and returns null.
                if (arrObj != null && arrObj.length() != 0){
                    arrField = new int[arrObj.length()];
                    for (int j=0; j<arrObj.length(); ++j){
                        int field = arrObj.getInt(j);
                        arrField[j] = field;
                    }
                    ret.userPermissions = arrField;
                } else {
                    ret.userPermissions = null;
                }
            }
        } catch(Exception ex){
            Util.log("exception while Deserialize UserInfo, ex = ", ex.toString());
            ret = null;
        }
        return ret;
    }
}

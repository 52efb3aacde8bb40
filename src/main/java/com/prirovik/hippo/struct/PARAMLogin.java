/*
 * Holds login parameters (an int array of permissions and an optional context string) and converts
 * them to and from a JSONObject. encode writes each field only when it is set, turning the
 * permissions into a JSON array of ints. decode rebuilds the array and reads context when it is
 * present.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class PARAMLogin {
    public int[] permissions=null;
    public String context;
     
    public PARAMLogin(){
        this.context = null;
    }

    public JSONObject encode() {
        JSONObject jsobj = new JSONObject();
        try {
            // Unlike the object arrays in this package, int entries cannot be null, so every
            // permission is written. A zero-length array leaves jsarray null and no key is stored.
            if (permissions != null) {
                JSONArray jsarray = null;
                if(permissions==null||permissions.length==0){
                    jsarray = null;
                }else{
                    jsarray = new JSONArray();
                    for(int i=0;i<permissions.length;i++){
                        jsarray.put(permissions[i]);
                    }
                }
                jsobj.put("permissions",jsarray);
            }
            if (context != null) {
                jsobj.put("context", context);
            }

        } catch (Exception e) {
            Util.log("exception while Serialize PARAMLogin, ex = ", e.toString());
        }
        return jsobj;
    }

    public static PARAMLogin decode(JSONObject jsobj){
        PARAMLogin result = null;
        try{
            result = new PARAMLogin();
            
            if(jsobj.has("permissions")){
                JSONArray jsarrayPermissions = jsobj.getJSONArray("permissions");
                // An empty JSON array decodes as null, so a zero-length permissions array does not
                // round-trip. An element that getInt cannot convert makes decode return null.
                if(jsarrayPermissions == null||jsarrayPermissions.length()==0){
                    result.permissions=null;
                }else{
                    int[] permissionsDe = new int[jsarrayPermissions.length()];
                    for(int i=0;i<jsarrayPermissions.length();i++){
                       permissionsDe[i] = jsarrayPermissions.getInt(i);
                    }
                    result.permissions = permissionsDe;
                }
            }
            if(jsobj.has("context")){
                result.context = jsobj.getString("context");
            }
        }catch(Exception e){
            Util.log("exception while Deserialize PARAMLogin, ex = ", e.toString());
            return null;  
        }
        return result;
    }
}

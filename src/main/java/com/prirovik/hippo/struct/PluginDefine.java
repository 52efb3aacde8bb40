/*
 * Describes a plugin by id, type, location, a list of service numbers and a version, and converts
 * it to and from a JSONObject. Its strings default to empty rather than null, so encode writes
 * pluginId, pluginType and pluginVersion unless a caller sets them to null. The allService int
 * array is written as a JSON array and read back element by element with getInt.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginDefine{
    public String pluginId;
    public String pluginType;
    public int pluginLocation;
    public int[] allService;
    public String pluginVersion;

    /**
     * decode starts from these values, so a missing pluginId, pluginType or pluginVersion decodes
     * as an empty string, not null.
     */
    public PluginDefine(){
        pluginId = "";
        pluginType = "";
        pluginLocation = 0;
        allService = null;
        pluginVersion = "";
    }

    public JSONObject encode(){
        JSONObject retObj = new JSONObject();
        try {
            if (pluginId != null){
                retObj.put("pluginId", pluginId);
            }
            if (pluginType != null){
                retObj.put("pluginType", pluginType);
            }
            retObj.put("pluginLocation", pluginLocation);
            if (allService != null){
                JSONArray arrObj = null;
                // A zero-length array leaves arrObj null and put then stores no key, so new int[0]
                // encodes like null and decodes back as null.
                if (allService != null && allService.length != 0){
                    arrObj = new JSONArray();
                    for (int j=0; j<allService.length; ++j){
                        arrObj.put(allService[j]);
                    }
                }
                retObj.put("allService", arrObj);
            }
            if (pluginVersion != null){
                retObj.put("pluginVersion", pluginVersion);
            }
        } catch(Exception ex){
            Util.log("exception while Serialize PluginDefine, ex = ", ex.toString());
        }
        return retObj;
    }

    /**
     * Absent keys keep the constructor values; a null obj or a wrongly typed value is logged and
     * gives null.
     */
    public static PluginDefine decode(JSONObject obj){
        PluginDefine ret = null;
        try {
            ret = new PluginDefine();
            if (obj.has("pluginId")){
                String field = obj.getString("pluginId");
                ret.pluginId = field;
            }
            if (obj.has("pluginType")){
                String field = obj.getString("pluginType");
                ret.pluginType = field;
            }
            if (obj.has("pluginLocation")){
                int field = obj.getInt("pluginLocation");
                ret.pluginLocation = field;
            }
            if (obj.has("allService")){
                JSONArray arrObj = obj.getJSONArray("allService");
                int[] arrField = null;
                // An empty JSON array is stored as null. A non-integer element makes getInt throw,
                // and the decode then returns null after logging.
                if (arrObj != null && arrObj.length() != 0){
                    arrField = new int[arrObj.length()];
                    for (int j=0; j<arrObj.length(); ++j){
                        int field = arrObj.getInt(j);
                        arrField[j] = field;
                    }
                    ret.allService = arrField;
                } else {
                    ret.allService = null;
                }
            }
            if (obj.has("pluginVersion")){
                String field = obj.getString("pluginVersion");
                ret.pluginVersion = field;
            }
        } catch(Exception ex){
            Util.log("exception while Deserialize PluginDefine, ex = ", ex.toString());
            ret = null;
        }
        return ret;
    }
}

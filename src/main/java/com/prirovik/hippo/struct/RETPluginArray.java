/*
 * Carries an array of PluginDefine and converts it to and from a JSONObject with a JSON array
 * under allPlugins. Each element is handled by PluginDefine's encode and decode.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class RETPluginArray{
    public PluginDefine[] allPlugins;

    public RETPluginArray(){
        allPlugins = null;
    }

    public JSONObject encode() {
        JSONObject retObj = new JSONObject();
        try {
            if (allPlugins != null){
                JSONArray arrObj = null;
                // An empty array leaves arrObj null and put stores no key, so both an empty and a
                // null array encode without allPlugins and decode to null.
                if (allPlugins != null && allPlugins.length != 0){
                    arrObj = new JSONArray();
                    for (int j=0; j<allPlugins.length; ++j){
                        // Null slots are skipped, so the decoded array holds only the plugins that
                        // were not null and can be shorter than the original.
                        if (allPlugins[j] != null){
                            arrObj.put(allPlugins[j].encode());
                        }
                    }
                }
                retObj.put("allPlugins", arrObj);
            }
        } catch(Exception ex){
            Util.log("exception while Serialize RETPluginArray, ex = ", ex.toString());
        }
        return retObj;
    }

    public static RETPluginArray decode(JSONObject obj) {
        RETPluginArray ret = null;
        try {
            ret = new RETPluginArray();
            if (obj.has("allPlugins")){
                JSONArray arrObj = obj.getJSONArray("allPlugins");
                PluginDefine[] arrField = null;
                if (arrObj != null && arrObj.length() != 0){
                    arrField = new PluginDefine[arrObj.length()];
                    // A null returned by PluginDefine.decode for one element is stored in that
                    // slot. An element that is not a JSON object throws instead, and the whole
                    // decode returns null.
                    for (int j=0; j<arrObj.length(); ++j){
                        JSONObject objField = arrObj.getJSONObject(j);
                        PluginDefine field;
                        if (objField == null){
                            arrField[j] = null;
                        } else {
                            field = PluginDefine.decode(objField);
                            arrField[j] = field;
                        }
                    }
                    ret.allPlugins = arrField;
                } else {
                    ret.allPlugins = null;
                }
            }
        } catch(Exception ex){
            Util.log("exception while Deserialize RETPluginArray, ex = ", ex.toString());
            ret = null;
        }
        return ret;
    }
}

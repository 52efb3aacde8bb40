/*
 * Mutable record for an ad unit (unit id, plugin id and integer type) that converts to and from
 * JSON. Null strings are left out of the encoded object while type is always written, and decode
 * falls back to the constructor defaults for any missing key.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class AdsUnitDefine {
    public String unitId;
    public String pluginId;
    public int type;

    public AdsUnitDefine() {
        unitId = null;
        pluginId = null;
        type = 0;
    }

    public JSONObject encode() {
        JSONObject json = new JSONObject();
        try {
            if (unitId != null) {
                json.put("unitId", unitId);
            }
            if (pluginId != null) {
                json.put("pluginId", pluginId);
            }
            json.put("type", type);
        } catch (Exception ex) {
            Util.log("exception while Serialize AdsUnitDefine, ex = ", ex.toString());
        }
        return json;
    }

    /**
     * Logs and returns null instead of throwing when json is null or a present key holds a value
     * of the wrong type.
     */
    public static AdsUnitDefine decode(JSONObject json) {
        try {
            AdsUnitDefine value = new AdsUnitDefine();
            if (json.has("unitId")) {
                value.unitId = json.getString("unitId");
            }
            if (json.has("pluginId")) {
                value.pluginId = json.getString("pluginId");
            }
            if (json.has("type")) {
                value.type = json.getInt("type");
            }
            return value;
        } catch (Exception ex) {
            Util.log("exception while Deserialize AdsUnitDefine, ex = ", ex.toString());
            return null;
        }
    }
}

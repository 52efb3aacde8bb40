/*
 * Reports that an ad unit's availability changed, with the new availability flag, an integer msg
 * code, the plugin id, a context string and an optional error. encode nests the ad unit and the
 * error as the JSON objects their own encode methods return. decode rebuilds them with
 * AdsUnitDefine.decode and SDKError.decode. Null fields are omitted, while newAvailability and msg
 * are always written.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class MSGAdsAvailabilityChanged {
    public AdsUnitDefine adsUnit;
    /**
     * False both by default and when decode finds no key, so an absent flag reads as unavailable.
     */
    public boolean newAvailability;
    public int msg;
    public String pluginId;
    public String context;
    public SDKError error;

    public MSGAdsAvailabilityChanged() {
        adsUnit = null;
        newAvailability = false;
        msg = 0;
        pluginId = null;
        context = null;
        error = null;
    }

    public JSONObject encode() {
        JSONObject json = new JSONObject();
        try {
            if (adsUnit != null) {
                json.put("adsUnit", adsUnit.encode());
            }
            json.put("newAvailability", newAvailability);
            json.put("msg", msg);
            if (pluginId != null) {
                json.put("pluginId", pluginId);
            }
            if (context != null) {
                json.put("context", context);
            }
            if (error != null) {
                json.put("error", error.encode());
            }
        } catch (Exception ex) {
            Util.log("exception while Serialize MSGAdsAvailabilityChanged, ex = ", ex.toString());
        }
        return json;
    }

    /**
     * Missing keys keep the constructor defaults (false, 0, null). A nested ad unit or error that
     * fails to decode becomes null without failing the outer message. A non-object value under
     * those keys, or a wrong-typed scalar, makes the getter throw, and then the whole result is
     * null.
     */
    public static MSGAdsAvailabilityChanged decode(JSONObject json) {
        try {
            MSGAdsAvailabilityChanged value = new MSGAdsAvailabilityChanged();
            if (json.has("adsUnit")) {
                JSONObject jobject = json.getJSONObject("adsUnit");
                if (jobject == null) {
                    value.adsUnit = null;
                } else {
                    value.adsUnit = AdsUnitDefine.decode(jobject);
                }
            }
            if (json.has("newAvailability")) {
                value.newAvailability = json.getBoolean("newAvailability");
            }
            if (json.has("msg")) {
                value.msg = json.getInt("msg");
            }
            if (json.has("pluginId")) {
                value.pluginId = json.getString("pluginId");
            }
            if (json.has("context")) {
                value.context = json.getString("context");
            }
            if (json.has("error")) {
                JSONObject jobject = json.getJSONObject("error");
                if (jobject == null) {
                    value.error = null;
                } else {
                    value.error = SDKError.decode(jobject);
                }
            }
            return value;
        } catch (Exception ex) {
            Util.log("exception while Deserialize MSGAdsAvailabilityChanged, ex = ", ex.toString());
            return null;
        }
    }
}

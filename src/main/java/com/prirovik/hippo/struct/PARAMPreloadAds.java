/*
 * Wraps a single ad unit for a preload request and converts it to and from a JSONObject, handing
 * the nested object to AdsUnitDefine's encode and decode.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class PARAMPreloadAds{
    public AdsUnitDefine adsUnit;

    public PARAMPreloadAds(){
        adsUnit = null;
    }

    public JSONObject encode() {
        JSONObject retObj = new JSONObject();
        try {
            // With no ad unit the result is an empty JSONObject.
            if (adsUnit != null){
                retObj.put("adsUnit", adsUnit.encode());
            }
        } catch(Exception ex){
            Util.log("exception while Serialize PARAMPreloadAds, ex = ", ex.toString());
        }
        return retObj;
    }

    /**
     * A missing adsUnit key yields an instance with adsUnit null; a null obj or a non-object value
     * is logged and yields null.
     */
    public static PARAMPreloadAds decode(JSONObject obj) {
        PARAMPreloadAds ret = null;
        try {
            ret = new PARAMPreloadAds();
            if (obj.has("adsUnit")){
                JSONObject objField = obj.getJSONObject("adsUnit");
                if (objField == null){
                    ret.adsUnit = null;
                } else {
                    AdsUnitDefine field = AdsUnitDefine.decode(objField);
                    ret.adsUnit = field;
                }
            }
        } catch(Exception ex){
            Util.log("exception while Deserialize PARAMPreloadAds, ex = ", ex.toString());
            ret = null;
        }
        return ret;
    }
}

/*
 * Pairs an ad unit with a placement string and converts both to and from a JSONObject. The ad unit
 * is nested under the key adsUnit as the object produced by AdsUnitDefine.encode.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class PARAMPlayAds{
    public AdsUnitDefine adsUnit;
    public String placement;

    public PARAMPlayAds(){
        adsUnit = null;
        placement = null;
    }

    public JSONObject encode() {
        JSONObject retObj = new JSONObject();
        try {
            // A null ad unit is omitted, so decoding the result leaves adsUnit null.
            if (adsUnit != null){
                retObj.put("adsUnit", adsUnit.encode());
            }
            if (placement != null){
                retObj.put("placement", placement);
            }
        } catch(Exception ex){
            Util.log("exception while Serialize PARAMPlayAds, ex = ", ex.toString());
        }
        return retObj;
    }

    /**
     * Any exception, including a non-object adsUnit value or a null obj, is logged and makes the
     * method return null. The nested value is stored as AdsUnitDefine.decode returns it.
     */
    public static PARAMPlayAds decode(JSONObject obj) {
        PARAMPlayAds ret = null;
        try {
            ret = new PARAMPlayAds();
            if (obj.has("adsUnit")){
                JSONObject objField = obj.getJSONObject("adsUnit");
                if (objField == null){
                    ret.adsUnit = null;
                } else {
                    AdsUnitDefine field = AdsUnitDefine.decode(objField);
                    ret.adsUnit = field;
                }
            }
            if (obj.has("placement")){
                String field = obj.getString("placement");
                ret.placement = field;
            }
        } catch(Exception ex){
            Util.log("exception while Deserialize PARAMPlayAds, ex = ", ex.toString());
            ret = null;
        }
        return ret;
    }
}

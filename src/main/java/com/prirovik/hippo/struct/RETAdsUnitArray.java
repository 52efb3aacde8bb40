/*
 * Carries a list of ad units and converts it to and from a JSONObject that holds a JSON array
 * under units. Each element is written by AdsUnitDefine.encode and read back by
 * AdsUnitDefine.decode.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class RETAdsUnitArray{
    public AdsUnitDefine[] units;

    public RETAdsUnitArray(){
        units = null;
    }

    public JSONObject encode() {
        JSONObject retObj = new JSONObject();
        try {
            if (units != null){
                JSONArray arrObj = null;
                // A zero-length array leaves arrObj null, and put with null stores nothing, so the
                // units key is omitted just as for a null array.
                if (units != null && units.length != 0){
                    arrObj = new JSONArray();
                    for (int j=0; j<units.length; ++j){
                        // Null entries are dropped, so positions shift: a units array of length 4
                        // with one null encodes as three objects.
                        if (units[j] != null){
                            arrObj.put(units[j].encode());
                        }
                    }
                }
                retObj.put("units", arrObj);
            }
        } catch(Exception ex){
            Util.log("exception while Serialize RETAdsUnitArray, ex = ", ex.toString());
        }
        return retObj;
    }

    public static RETAdsUnitArray decode(JSONObject obj) {
        RETAdsUnitArray ret = null;
        try {
            ret = new RETAdsUnitArray();
            if (obj.has("units")){
                JSONArray arrObj = obj.getJSONArray("units");
                AdsUnitDefine[] arrField = null;
                // Each element must be a JSON object, or getJSONObject throws and the whole result
                // becomes null. An empty array decodes to null units.
                if (arrObj != null && arrObj.length() != 0){
                    arrField = new AdsUnitDefine[arrObj.length()];
                    for (int j=0; j<arrObj.length(); ++j){
                        JSONObject objField = arrObj.getJSONObject(j);
                        AdsUnitDefine field;
                        if (objField == null){
                            arrField[j] = null;
                        } else {
                            field = AdsUnitDefine.decode(objField);
                            arrField[j] = field;
                        }
                    }
                    ret.units = arrField;
                } else {
                    ret.units = null;
                }
            }
        } catch(Exception ex){
            Util.log("exception while Deserialize RETAdsUnitArray, ex = ", ex.toString());
            ret = null;
        }
        return ret;
    }
}

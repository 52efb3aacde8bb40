/*
 * Carries an array of ProductInfo and converts it to and from a JSONObject that holds a JSON array
 * under infos. Each element is encoded or decoded by ProductInfo.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class PARAMProductArray{
    public ProductInfo[] infos;

    public PARAMProductArray(){
        infos = null;
    }

    public JSONObject encode() {
        JSONObject retObj = new JSONObject();
        try {
            if (infos != null){
                JSONArray arrObj = null;
                // An empty array leaves arrObj null, and org.json's put with a null value stores
                // nothing, so an empty array and a null array both encode without an infos key.
                if (infos != null && infos.length != 0){
                    arrObj = new JSONArray();
                    for (int j=0; j<infos.length; ++j){
                        // Null entries are skipped, so the encoded array can be shorter: three
                        // slots holding a, null, b encode as two objects and decode back with
                        // length 2.
                        if (infos[j] != null){
                            arrObj.put(infos[j].encode());
                        }
                    }
                }
                retObj.put("infos", arrObj);
            }
        } catch(Exception ex){
            Util.log("exception while Serialize PARAMProductArray, ex = ", ex.toString());
        }
        return retObj;
    }

    public static PARAMProductArray decode(JSONObject obj) {
        PARAMProductArray ret = null;
        try {
            ret = new PARAMProductArray();
            if (obj.has("infos")){
                JSONArray arrObj = obj.getJSONArray("infos");
                ProductInfo[] arrField = null;
                // An empty JSON array decodes to null, not to a zero-length array. Any element
                // that is not an object throws, and then the whole decode returns null.
                if (arrObj != null && arrObj.length() != 0){
                    arrField = new ProductInfo[arrObj.length()];
                    for (int j=0; j<arrObj.length(); ++j){
                        JSONObject objField = arrObj.getJSONObject(j);
                        ProductInfo field;
                        if (objField == null){
                            arrField[j] = null;
                        } else {
                            field = ProductInfo.decode(objField);
                            arrField[j] = field;
                        }
                    }
                    ret.infos = arrField;
                } else {
                    ret.infos = null;
                }
            }
        } catch(Exception ex){
            Util.log("exception while Deserialize PARAMProductArray, ex = ", ex.toString());
            ret = null;
        }
        return ret;
    }
}

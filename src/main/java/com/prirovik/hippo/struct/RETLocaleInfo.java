/*
 * Carries four locale strings (language, region, currency and script) and converts them to and
 * from a JSONObject under keys of the same names.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class RETLocaleInfo{
    public String language;
    public String region;
    public String currency;
    public String script;

    public RETLocaleInfo(){
        language = null;
        region = null;
        currency = null;
        script = null;
    }

    /**
     * Each null field is omitted, so an instance with only language set encodes to a one-key
     * object and decodes back with the other three null.
     */
    public JSONObject encode() {
        JSONObject retObj = new JSONObject();
        try {
            if (language != null){
                retObj.put("language", language);
            }
            if (region != null){
                retObj.put("region", region);
            }
            if (currency != null){
                retObj.put("currency", currency);
            }
            if (script != null){
                retObj.put("script", script);
            }
        } catch(Exception ex){
            Util.log("exception while Serialize RETLocaleInfo, ex = ", ex.toString());
        }
        return retObj;
    }

    /**
     * Fields are filled in key order, but on an exception the partly filled instance is thrown
     * away: the error is logged and null is returned. A null obj fails at the first has call in
     * the same way.
     */
    public static RETLocaleInfo decode(JSONObject obj) {
        RETLocaleInfo ret = null;
        try {
            ret = new RETLocaleInfo();
            if (obj.has("language")){
                String field = obj.getString("language");
                ret.language = field;
            }
            if (obj.has("region")){
                String field = obj.getString("region");
                ret.region = field;
            }
            if (obj.has("currency")){
                String field = obj.getString("currency");
                ret.currency = field;
            }
            if (obj.has("script")){
                String field = obj.getString("script");
                ret.script = field;
            }
        } catch(Exception ex){
            Util.log("exception while Deserialize RETLocaleInfo, ex = ", ex.toString());
            ret = null;
        }
        return ret;
    }
}

/*
 * Describes an error report and converts it to and from a JSONObject. It holds a log file path, a
 * reason, stack trace lines, a version string, an urgency level, a user id and contact, a UTC time
 * in seconds and a free-text description. encode writes urgentLevel and utcTimeInSeconds every
 * time and each string or array field only when it is non-null. decode copies each key that is
 * present and leaves the others at null or 0.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class PARAMErrorReport {
    public String logFilePath = null;
    public String reason = null;  
    public String[] stackTrace = null;  
    public String gameVersion = null;  
    public int urgentLevel = 0;
    public String userId = null;  
    public String userContact = null;  
    /**
     * Stored as a long and read back with getLong, so values beyond the int range survive a round
     * trip.
     */
    public long utcTimeInSeconds = 0;  
    public String description = null;  
     
    public PARAMErrorReport(){    }

    /**
     * Exceptions are logged and the object built so far is returned.
     */
    public JSONObject encode() {
        JSONObject jsobj = new JSONObject();
        try {
            if (logFilePath != null) {
                jsobj.put("logFilePath", logFilePath);
            }

            if (reason != null) {
                jsobj.put("reason", reason);
            }

            // A zero-length stackTrace leaves jsarray null, which put does not store. Null lines
            // are skipped, so {"a", null, "b"} is written as a two-line JSON array.
            if (stackTrace != null) {
                JSONArray jsarray = null;
                if(stackTrace==null||stackTrace.length==0){
                    jsarray = null;
                }else{
                    jsarray = new JSONArray();
                    for(int i=0;i<stackTrace.length;i++){
                        if(stackTrace[i] == null){
                            continue;
                        }
                        jsarray.put(stackTrace[i]);
                    }
                }
                jsobj.put("stackTrace",jsarray);
            }
            if (gameVersion != null) {
                jsobj.put("gameVersion", gameVersion);
            }

            jsobj.put("urgentLevel", urgentLevel);
            if (userId != null) {
                jsobj.put("userId", userId);
            }

            if (userContact != null) {
                jsobj.put("userContact", userContact);
            }

            jsobj.put("utcTimeInSeconds", utcTimeInSeconds);
            if (description != null) {
                jsobj.put("description", description);
            }


        } catch (Exception e) {
            Util.log("exception while Serialize PARAMErrorReport, ex = ", e.toString());
        }
        return jsobj;
    }

    public static PARAMErrorReport decode(JSONObject jsobj){
        PARAMErrorReport result = null;
        try{
            result = new PARAMErrorReport();
            
            if(jsobj.has("logFilePath")){
                result.logFilePath = jsobj.getString("logFilePath");
            }
            if(jsobj.has("reason")){
                result.reason = jsobj.getString("reason");
            }
            // An empty JSON array yields a null stackTrace. Otherwise each element is read with
            // getString, and an exception from any element discards the whole report.
            if(jsobj.has("stackTrace")){
                JSONArray jsarrayStackTrace = jsobj.getJSONArray("stackTrace");
                if(jsarrayStackTrace == null||jsarrayStackTrace.length()==0){
                    result.stackTrace=null;
                }else{
                    String[] stackTraceDe = new String[jsarrayStackTrace.length()];
                    for(int i=0;i<jsarrayStackTrace.length();i++){
                       stackTraceDe[i] = jsarrayStackTrace.getString(i);
                    }
                    result.stackTrace = stackTraceDe;
                }
            }
            if(jsobj.has("gameVersion")){
                result.gameVersion = jsobj.getString("gameVersion");
            }
            if(jsobj.has("urgentLevel")){
                result.urgentLevel = jsobj.getInt("urgentLevel");
            }
            if(jsobj.has("userId")){
                result.userId = jsobj.getString("userId");
            }
            if(jsobj.has("userContact")){
                result.userContact = jsobj.getString("userContact");
            }
            if(jsobj.has("utcTimeInSeconds")){
                result.utcTimeInSeconds = jsobj.getLong("utcTimeInSeconds");
            }
            if(jsobj.has("description")){
                result.description = jsobj.getString("description");
            }
        }catch(Exception e){
            // Any failure, including a null argument, is logged and returns null rather than a
            // partial report.
            Util.log("exception while Deserialize PARAMErrorReport, ex = ", e.toString());
            return null;  
        }
        return result;
    }
}

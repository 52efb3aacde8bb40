/*
 * Describes one notification (a delay in seconds from now, text, action, sound and badge count)
 * and maps it to and from a JSONObject. The two int fields are always written and the three
 * strings only when non-null. decode copies each present key onto a fresh instance, leaving
 * missing ones at 0 or null.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONObject;

public class PARAMNotification {
    public int timeFromNowInSeconds = 0;
    public String text = null;
    public String action = null;  
    public String sound = null;  
    public int badgeCount = 0;  
     
    public PARAMNotification(){
        this.text=null;
        this.action=null;
        this.sound=null;
    }

    /**
     * Exceptions are logged and the partly filled object is returned.
     */
    public JSONObject encode() {
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("timeFromNowInSeconds", timeFromNowInSeconds);
            if (text != null) {
                jsobj.put("text", text);
            }

            if (action != null) {
                jsobj.put("action", action);
            }

            if (sound != null) {
                jsobj.put("sound", sound);
            }

            jsobj.put("badgeCount", badgeCount);

        } catch (Exception e) {
            Util.log("exception while Serialize PARAMNotification, ex = ", e.toString());
        }
        return jsobj;
    }

    /**
     * Returns null on any failure, such as a null argument or a non-numeric "badgeCount".
     * PARAMNotificationList.decode stores that null as the list entry.
     */
    public static PARAMNotification decode(JSONObject jsobj){
        PARAMNotification result = null;
        try{
            result = new PARAMNotification();
            
            if(jsobj.has("timeFromNowInSeconds")){
                result.timeFromNowInSeconds = jsobj.getInt("timeFromNowInSeconds");
            }
            if(jsobj.has("text")){
                result.text = jsobj.getString("text");
            }
            if(jsobj.has("action")){
                result.action = jsobj.getString("action");
            }
            if(jsobj.has("sound")){
                result.sound = jsobj.getString("sound");
            }
            if(jsobj.has("badgeCount")){
                result.badgeCount = jsobj.getInt("badgeCount");
            }
        }catch(Exception e){
            Util.log("exception while Deserialize PARAMNotification, ex = ", e.toString());
            return null;  
        }
        return result;
    }
}

/*
 * Holds an array of PARAMNotification and converts it to and from a JSONObject with a single
 * "notifications" key holding a JSON array. Each element is encoded and decoded by
 * PARAMNotification's own encode and decode.
 */
package com.prirovik.hippo.struct;

import com.prirovik.hippo.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class PARAMNotificationList {
    public PARAMNotification[] notifications = null;  
     
    public PARAMNotificationList(){   }

    public JSONObject encode() {
        JSONObject jsobj = new JSONObject();
        try {
            // Null elements are skipped, and a zero-length array leaves jsarray null, which put
            // does not store. So {n1, null, n2} becomes a two-element array, and an empty array
            // leaves the key out.
            if (notifications != null) {
                JSONArray jsarray = null;
                if(notifications==null||notifications.length==0){
                    jsarray = null;
                }else{
                    jsarray = new JSONArray();
                    for(int i=0;i<notifications.length;i++){
                        if(notifications[i] == null){
                            continue;
                        }
                        jsarray.put(notifications[i].encode());
                    }
                }
                jsobj.put("notifications",jsarray);
            }

        } catch (Exception e) {
            Util.log("exception while Serialize PARAMNotificationList, ex = ", e.toString());
        }
        return jsobj;
    }

    public static PARAMNotificationList decode(JSONObject jsobj){
        PARAMNotificationList result = null;
        try{
            result = new PARAMNotificationList();
            
            if(jsobj.has("notifications")){
                JSONArray jsarrayNotifications = jsobj.getJSONArray("notifications");
                // An empty JSON array decodes as null. Otherwise the result has one slot per
                // element, and a slot is null where PARAMNotification.decode returned null for
                // that entry.
                if(jsarrayNotifications == null||jsarrayNotifications.length()==0){
                    result.notifications=null;
                }else{
                    PARAMNotification[] notificationsDe = new PARAMNotification[jsarrayNotifications.length()];
                    for(int i=0;i<jsarrayNotifications.length();i++){
                        JSONObject jsonObjNotifications = jsarrayNotifications.getJSONObject(i);
                        if(jsonObjNotifications == null){
                            notificationsDe[i] = null;
                        }else{
                            notificationsDe[i] = PARAMNotification.decode(jsonObjNotifications);
                        }
                    }
                    result.notifications = notificationsDe;
                }
            }
        }catch(Exception e){
            // A non-object element or a null argument ends up here; it is logged, and null is
            // returned for the whole list.
            Util.log("exception while Deserialize PARAMNotificationList, ex = ", e.toString());
            return null;  
        }
        return result;
    }
}

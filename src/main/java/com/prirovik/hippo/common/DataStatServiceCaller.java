/*
 * Forwards analytics calls to data-stat service plugins (ID 5) through the base class's
 * walkPlugins. trackEvent turns its info string into a JSON object before the walk. getTrackeeID
 * collects an ID during the walk through a field. Exceptions from either walk are logged with a
 * stack trace, not rethrown.
 */
package com.prirovik.hippo.common;

import org.json.JSONObject;

public class DataStatServiceCaller extends BaseServiceCaller {
    public DataStatServiceCaller(PluginManager manager){
        super(manager, Constants.kDataStatService);
    }

    public void Plugin_trackEvent(final String eventId, final long secondsInUTC, final String info) {
        // eventInfo will be a json which read from string info
        // if the info is not jsonformat, then create the jsonobject of {"info" : raw info}
        Util.log("Plugin_trackEvent");
        JSONObject event = null;
        // The whole string is parsed as a JSON object. Input '{"level":3}' passes through as is,
        // while 'level3' or an array like '[1,2]' fails and is wrapped as {"info": raw text}. When
        // parsing fails and info is null or empty, eventInfo stays null.
        try {
            event = new JSONObject(info);
        } catch (Exception e) {
            if (info != null && !info.isEmpty()) {
                // src content is a simple string, so create a default json
                event = new JSONObject();
                try {
                    event.put("info", info);
                    // log this, make me know that some simple string inner eventInfo also created!
                    Util.log("DataStatServiceCaller.Plugin_trackEvent ----> create info json for simple string infomation");
                } catch (Exception e1) {
                    Util.warning("DataStatServiceCaller.Plugin_trackEvent ----> create info json error, event will be no user info");
                    event = null;
                }
            }
        }

        // A final copy is needed because the anonymous walker can only capture effectively final
        // locals.
        final JSONObject eventInfo = event;

        try {
            int result = this.walkPlugins(new PluginManager.IPluginWalker<IDataStatService>() {
                @Override
                public boolean visit(IDataStatService service) {
                    service.trackEvent(eventId, secondsInUTC, eventInfo);
                    return false;
                }
            });

            // A zero count from walkPlugins is treated as no plugin and only produces a warning.
            if (result == 0) {
                Util.warning("Plugin_trackEvent called, but no plugin for this!");
            }
        } catch(Exception e) {
            Util.warning("Plugin_trackEvent called, but exception happened:", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Kept as a field because the anonymous walker cannot assign a local variable. It is reset to
     * empty on each call, so the method returns an empty string when no plugin is visited.
     */
    String mStringResult = null;
    public String Plugin_getTrackeeID() {
        Util.log("Plugin_getTrackeeID");
        mStringResult = "";
        try {
            int result = this.walkPlugins(new PluginManager.IPluginWalker<IDataStatService>() {
                @Override
                public boolean visit(IDataStatService service) {
                    mStringResult = service.getTrackeeID();
                    // Returns true when this plugin gave a null or empty ID. The field keeps the
                    // value from the last plugin visited, so a null from that plugin makes the
                    // method return null.
                    return (mStringResult == null || mStringResult.isEmpty());
                }
            });

            if (result == 0) {
                Util.warning("Plugin_getTrackeeID called, but no plugin for this!");
            }

        } catch(Exception e) {
            Util.warning("Plugin_getTrackeeID called, but exception happened:", e.getMessage());
            e.printStackTrace();
        }
        return mStringResult;
    }
}

/*
 * Plugin contract for analytics: records timed events with JSON details and returns a tracking ID.
 */
package com.prirovik.hippo.common;

import org.json.JSONObject;

public interface IDataStatService extends IPlugin {
    public void trackEvent(String eventType, long fireTime, JSONObject eventInfo);

    public String getTrackeeID();
}

/*
 * Plugin contract for sharing text with a title and JSON extras, given the app and package names.
 */
package com.prirovik.hippo.common;

import org.json.JSONObject;

public interface IShareService extends IPlugin {
    void share(final PluginManager pluginManager, final String appName, final String packageName, final String text, final String title, final JSONObject extra);
}

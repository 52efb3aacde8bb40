/*
 * Lets an object receive the PluginManager through a setter after construction.
 */
package com.prirovik.hippo.common;

public interface INeedPluginManager {
    public void setPluginManager(PluginManager pluginManager);
}

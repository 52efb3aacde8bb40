/*
 * Base contract every service plugin extends. It covers creation from a parameter string, init and
 * dispose, the list of service IDs it provides, named function calls with JSON parameters, and
 * identity strings.
 */
package com.prirovik.hippo.common;

import com.prirovik.hippo.struct.RETFunctionCallResult;

/**
 * Plugin is a common interface of plugin classes.
 *
 */
public interface IPlugin {
    public boolean createWithParam(final String param);
    public void dispose();

    public boolean init();
    public int[] getServices();

    public RETFunctionCallResult callFunction(final String functionName, final String paramJson);
    public boolean hasFunction(final String functionName);

    public String getPluginType();
    public String getPluginID();
    public String getPluginVersion();
}

/*
 * Base for per-service plugin callers: it holds the plugin manager, a service number and a set of
 * target plugin ids, and every walk goes through walkPlugins so subclasses share that filter.
 * Plugin_hasFunction and Plugin_callFunction each visit plugins until one reports the function or
 * returns a non-null result, keeping the answer in a field the anonymous walker can write.
 */
package com.prirovik.hippo.common;

import com.prirovik.hippo.struct.RETFunctionCallResult;

import java.util.HashSet;

public class BaseServiceCaller
{
    /**
     * Ids only accumulate: setTargetPlugins adds to the set and nothing here removes from it, and
     * repeated ids collapse into one.
     */
    private HashSet<String> _targetPluginIds = new HashSet<String>();

    private int mService;

    private boolean mBoolResult;

    private RETFunctionCallResult mGeneralResult;

    protected PluginManager _manager;

    public BaseServiceCaller(PluginManager manager, int service)
    {
        _manager = manager;
        mService = service;
    }

    public void setTargetPlugins(String param)
    {
        for (String id : Util.decodeStruct(param))
        {
            _targetPluginIds.add(id);
        }
    }

    protected <T extends IPlugin> int walkPlugins(PluginManager.IPluginWalker<T> walker)
    {
        // Both the target set and the service number go to the manager on each walk, so subclasses
        // do no plugin filtering themselves.
        int ret = _manager.walkPlugin(_targetPluginIds, mService, walker);
        return ret;
    }

    public boolean Plugin_hasFunction(final String functionId)
    {
        Util.log("Plugin_hasFunction:", functionId);
        mBoolResult = false;

        int callCount = walkPlugins(new PluginManager.IPluginWalker<IPlugin>() {
            @Override
            public boolean visit(final IPlugin plugin) {

                // Keep walking until a plugin reports the function
                mBoolResult = plugin.hasFunction(functionId);
                // Each visit overwrites mBoolResult, so the returned value is the last visited
                // plugin's answer: true when the walk stopped on a match, false when every visited
                // plugin said no or none was visited.
                return mBoolResult ? false : true;
            }
        });

        if (callCount == 0)
        {
            Util.warning("Plugin_hasFunction called, but no plugin for this!");
        }

        return mBoolResult;
    }

    public String Plugin_callFunction(final String functionId, final String parameter)
    {
        Util.log("Plugin_callFunction: function:", functionId, " param:", parameter);
        String ret = null;

        mGeneralResult = null;

        int callCount = walkPlugins(new PluginManager.IPluginWalker<IPlugin>() {
            @Override
            public boolean visit(final IPlugin plugin) {

                mGeneralResult = plugin.callFunction(functionId,parameter);
                // A null result means this plugin did not handle the call, so the walk moves on;
                // the first non-null result ends it.
                return mGeneralResult == null ? true : false;
            }
        });

        if (callCount == 0)
        {
            Util.warning("Plugin_callFunction called, but no plugin for this!");
        }

        // Null is returned when no plugin produced a result, including when no plugin was visited;
        // otherwise the string form of the encoded result.
        if (mGeneralResult != null)
        {
            ret = mGeneralResult.encode().toString();
        }

        return ret;
    }
}

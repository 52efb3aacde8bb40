/*
 * Routes ad requests that arrive as JSON strings to ad plugins. Each public method decodes its
 * JSON argument into a parameter struct, then walks the ad-service plugins through the base
 * class's walkPlugins. Play and readiness queries stop at the first plugin that answers true,
 * while preload goes to every plugin visited. Playback outcomes come back later through the
 * listener passed to playAds, which wraps them in message structs tagged with plugin id, ad unit
 * and caller context and hands them to the manager's callback manager. Parse and plugin exceptions
 * are logged and yield false or nothing.
 */
package com.prirovik.hippo.common;

import android.util.Log;

import com.prirovik.hippo.struct.AdsUnitDefine;
import com.prirovik.hippo.struct.MSGAdsPlayFinished;
import com.prirovik.hippo.struct.MSGAdsWatched;
import com.prirovik.hippo.struct.PARAMPlayAds;
import com.prirovik.hippo.struct.PARAMPreloadAds;
import com.prirovik.hippo.struct.SDKError;

import org.json.JSONObject;

public class AdsServiceCaller extends BaseServiceCaller
{
    /**
     * Result written from inside the anonymous walkers, which cannot assign to a local of the
     * enclosing method; each query method resets it to false before walking.
     */
    boolean mBooleanResult;
    AdsUnitDefine mAdsUnitResult;

    public AdsServiceCaller(PluginManager manager)
    {
        // Passes 4 as the service selector that walkPlugins forwards to the manager's walkPlugin
        // on every walk.
        super(manager, 4);
    }

    public boolean Plugin_PlayAds(String param, final String context)
    {
        Util.log("Plugin_PlayAds");

        mBooleanResult = false;
        try
        {
            // Malformed JSON throws here and lands in the catch below, so the method returns false
            // without any plugin being visited.
            JSONObject scheRet = new JSONObject(param);
            final PARAMPlayAds param1 = PARAMPlayAds.decode(scheRet);

            int callCount = walkPlugins(new PluginManager.IPluginWalker<IAdsService>() {
                @Override
                public boolean visit(final IAdsService adsService) {
                    // The listener captures the decoded params, the caller's context and this
                    // plugin, so its callbacks can fire whenever the plugin invokes them, even
                    // after this method has returned, and still report which plugin and ad unit
                    // they belong to.
                    boolean ret = adsService.playAds(param1, new IAdsService.PlayAdsListener(){
                        @Override
                        public void onAdsPlayFinish(SDKError error) {
                            MSGAdsPlayFinished result = new MSGAdsPlayFinished();
                            result.error = error;
                            result.pluginId = adsService.getPluginID();
                            result.adsUnit = param1.adsUnit;
                            result.context = context;

                            _manager.getCallbackManager().processAdsPlayFinished(result);
                        }

                        @Override
                        public void onAdsReward() {
                            MSGAdsWatched result = new MSGAdsWatched();
                            result.adsUnit = param1.adsUnit;
                            result.context = context;
                            result.pluginId = adsService.getPluginID();
                            _manager.getCallbackManager().processAdsWatched(result);
                        }
                    });
                    // Stop walking once a plugin has started playing the ad
                    if (ret) {
                        mBooleanResult = true;
                        return false;
                    }

                    return true;
                }
            });

            // A count of zero from the walk is only logged; the result stays false.
            if (callCount == 0)
            {
                Util.warning("Plugin_PlayAds called, but no plugin for this!");
            }
        }
        catch (Exception e)
        {
            Util.warning("Plugin_PlayAds, but exception happened:" + Log.getStackTraceString(e));
        }

        // True only if a visited plugin's playAds returned true.
        return mBooleanResult;
    }

    public boolean Plugin_IsAdsReady(String param)
    {
        Util.log("Plugin_IsAdsReady");

        mBooleanResult = false;
        try
        {
            JSONObject scheRet = new JSONObject(param);
            final AdsUnitDefine param1 = AdsUnitDefine.decode(scheRet);

            int callCount = walkPlugins(new PluginManager.IPluginWalker<IAdsService>() {
                @Override
                public boolean visit(final IAdsService adsService) {
                    // Same first-true search as Plugin_PlayAds, except that the decoded parameter
                    // is the ad unit itself rather than a struct containing it.
                    boolean ret = adsService.isAdsReady(param1);
                    if (ret) {
                        mBooleanResult = true;
                        return false;
                    }

                    return true;
                }
            });

            if (callCount == 0)
            {
                Util.warning("Plugin_IsAdsReady called, but no plugin for this!");
            }
        }
        catch (Exception e)
        {
            Util.warning("Plugin_IsAdsReady, but exception happened:" + Log.getStackTraceString(e));
        }

        return mBooleanResult;
    }

    public void Plugin_PreloadAds(String param)
    {
        Util.log("Plugin_PreloadAds");

        try
        {
            JSONObject scheRet = new JSONObject(param);
            final PARAMPreloadAds param1 = PARAMPreloadAds.decode(scheRet);

            int callCount = walkPlugins(new PluginManager.IPluginWalker<IAdsService>() {
                @Override
                public boolean visit(final IAdsService adsService) {
                    adsService.preloadAds(param1);
                    // Always continuing means every plugin the walk offers gets the preload
                    // request, not just the first one.
                    return true;
                }
            });

            if (callCount == 0)
            {
                Util.warning("Plugin_PreloadAds called, but no plugin for this!");
            }
        }
        catch (Exception e)
        {
            Util.warning("Plugin_PreloadAds, but exception happened:" + Log.getStackTraceString(e));
        }
    }
}

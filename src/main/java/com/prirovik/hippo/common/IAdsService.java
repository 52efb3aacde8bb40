/*
 * Plugin contract for ads: it checks readiness per ad unit, preloads ads and plays them. Playback
 * reports a reward and a finish error through PlayAdsListener.
 */
package com.prirovik.hippo.common;

import com.prirovik.hippo.struct.AdsUnitDefine;
import com.prirovik.hippo.struct.PARAMPlayAds;
import com.prirovik.hippo.struct.PARAMPreloadAds;
import com.prirovik.hippo.struct.SDKError;

public interface IAdsService extends IPlugin {
    public boolean isAdsReady(AdsUnitDefine adsType);
    public void preloadAds(PARAMPreloadAds param);
    public boolean playAds(PARAMPlayAds param, PlayAdsListener listener);

    public interface PlayAdsListener {
        public void onAdsReward();
        public void onAdsPlayFinish(SDKError error);
    }
}

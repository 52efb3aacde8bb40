/*
 * Serves the login, ads and data-stat services as a test double. createWithParam parses the
 * plugin's config entry, and every later answer reads from it: services, functions, id,
 * loginStatus, ready and trackeeId. It also registers the instance in the static loaded map under
 * its id. Calls are recorded in calls as strings so tests can check which ones happened and in
 * what order. Each listener-based method answers its listener synchronously, before it returns.
 */
package com.prirovik.hippo;

import com.prirovik.hippo.common.IAdsService;
import com.prirovik.hippo.common.IDataStatService;
import com.prirovik.hippo.common.ILoginService;
import com.prirovik.hippo.common.Util;
import com.prirovik.hippo.struct.AdsUnitDefine;
import com.prirovik.hippo.struct.PARAMPlayAds;
import com.prirovik.hippo.struct.PARAMPreloadAds;
import com.prirovik.hippo.struct.RETFunctionCallResult;
import com.prirovik.hippo.struct.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A login, ads and data-stat plugin of the game's own, named by className in a config as a game
 * names its plugins. Its answers come from its config entry, and it keeps what it was asked.
 */
public class GamePlugin implements ILoginService, IAdsService, IDataStatService {
    /**
     * Static, so entries stay across managers and tests in the same JVM unless a test clears the
     * map. putIfAbsent keeps the first instance registered for an id.
     */
    public static final Map<String, GamePlugin> loaded = new HashMap<String, GamePlugin>();

    /**
     * Each entry is a verb followed by its argument, for example "login [1, 2]", "ready" plus the
     * unit id, or "track" plus the event type.
     */
    public final List<String> calls = new ArrayList<String>();
    public JSONObject lastEventInfo;
    private JSONObject config;

    /**
     * For example, entry("Login", "[3]", "") gives
     * {"className":"com.prirovik.hippo.GamePlugin","id":"Login","services":[3]}. services is
     * inserted as raw JSON text, and a non-empty extra is appended after a comma, so extra must be
     * one or more complete JSON members.
     */
    public static String entry(String id, String services, String extra) {
        return "{\"className\":\"" + GamePlugin.class.getName() + "\",\"id\":\"" + id + "\",\"services\":"
                + services + (extra.isEmpty() ? "" : "," + extra) + "}";
    }

    @Override
    public boolean createWithParam(String param) {
        try {
            config = new JSONObject(param);
        } catch (Exception e) {
            // On unparsable input the instance is not put in loaded and config stays null.
            return false;
        }
        loaded.putIfAbsent(getPluginID(), this);
        return true;
    }

    @Override
    public void dispose() {
        calls.add("dispose");
    }

    @Override
    public boolean init() {
        calls.add("init");
        return true;
    }

    @Override
    public int[] getServices() {
        // Requires a services array in the entry: without one, optJSONArray returns null and the
        // length() call fails.
        JSONArray services = config.optJSONArray("services");
        int[] result = new int[services.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = services.optInt(i);
        }
        return result;
    }

    @Override
    public RETFunctionCallResult callFunction(String functionName, String paramJson) {
        if (!hasFunction(functionName)) {
            // null tells the caller the function is not offered. Otherwise the result echoes the
            // call, for example foo({"a":1}).
            return null;
        }
        RETFunctionCallResult result = new RETFunctionCallResult();
        result.pluginId = getPluginID();
        result.result = functionName + "(" + paramJson + ")";
        return result;
    }

    @Override
    public boolean hasFunction(String functionName) {
        // Matches substrings of the functions string. With "buyGold,sell", both
        // hasFunction("sell") and hasFunction("buy") are true.
        return config.optString("functions").contains(functionName);
    }

    @Override
    public String getPluginType() {
        return "GamePlugin";
    }

    @Override
    public String getPluginID() {
        return config.optString("id");
    }

    @Override
    public String getPluginVersion() {
        return "2.0";
    }

    @Override
    public void login(int[] permissions, LoginListener listener) {
        calls.add("login " + Arrays.toString(permissions));
        // Answers at once with a null argument.
        listener.onLoginOver(null);
    }

    @Override
    public void logout(LogoutListener listener) {
        listener.onLogoutOver(null);
    }

    @Override
    public void refreshUserInfo(RefreshUserListener listener) {
        listener.onRefreshUserOver(null);
    }

    @Override
    public void changePermission(int[] permissions, ChangePermissionListener listener) {
        // Answers with the same Util.createSDKError(10, 0, "not login") result whatever
        // permissions are asked for.
        listener.onChangePermissionOver(Util.createSDKError(10, 0, "not login"));
    }

    @Override
    public UserInfo getUserInfo() {
        UserInfo user = new UserInfo();
        user.userId = getPluginID() + "-user";
        return user;
    }

    @Override
    public int getUserLoginStatus() {
        // Gives 0 when the entry has no loginStatus.
        return config.optInt("loginStatus");
    }

    @Override
    public boolean isAdsReady(AdsUnitDefine unit) {
        calls.add("ready " + unit.unitId);
        // Gives false when the entry has no ready key. The query is recorded either way.
        return config.optBoolean("ready");
    }

    @Override
    public void preloadAds(PARAMPreloadAds param) {
        calls.add("preload " + param.adsUnit.unitId);
    }

    @Override
    public boolean playAds(PARAMPlayAds param, PlayAdsListener listener) {
        // The reward is reported before play finishes, and both happen before playAds returns.
        listener.onAdsReward();
        listener.onAdsPlayFinish(null);
        return true;
    }

    @Override
    public void trackEvent(String eventType, long fireTime, JSONObject eventInfo) {
        calls.add("track " + eventType);
        lastEventInfo = eventInfo;
    }

    @Override
    public String getTrackeeID() {
        return config.optString("trackeeId");
    }
}

/*
 * Drives the plugin manager from the shared test base. Each test loads plugin entries, then checks
 * what getPluginList reports per service number, what each service caller answers, which messages
 * reach the game, and which calls each test plugin recorded. GamePlugin.loaded maps ids to the
 * plugins the manager built, and their calls lists are read in order, so "init" alone means the
 * plugin got nothing after loading. The static map is emptied before every test so ids from one
 * test never answer for another.
 */
package com.prirovik.hippo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirovik.hippo.common.Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PluginManagerTest extends HippoTestCase {

    @Before
    public void forgetGamePlugins() {
        GamePlugin.loaded.clear();
    }

    private static GamePlugin plugin(String id) {
        return GamePlugin.loaded.get(id);
    }

    /**
     * Splits the encoded list back into strings. For one plugin the asserts expect three of them:
     * id, class name and version.
     */
    private List<String> pluginList(int service) {
        return Arrays.asList(Util.decodeStruct(manager.getPluginList(service)));
    }

    @Test
    public void loadingSkipsBadEntriesIgnoresDuplicateIdsAndInitsEachPluginOnce() throws Exception {
        // The first entry names a class that cannot be found and must be skipped without stopping
        // the others. The second Login entry repeats an id, so it is dropped whole: service 5 then
        // lists only Stats, and Login, still on services 3 and 4, records a single init.
        load("{\"className\":\"com.example.NoSuchPlugin\",\"services\":[3]}",
                GamePlugin.entry("Login", "[3,4]", ""),
                GamePlugin.entry("Login", "[5]", ""),
                GamePlugin.entry("Stats", "[5]", ""));

        assertEquals(Collections.singletonList("init"), plugin("Login").calls);
        assertEquals(Arrays.asList("Login", "GamePlugin", "2.0"), pluginList(4));
        assertEquals(Arrays.asList("Stats", "GamePlugin", "2.0"), pluginList(5));
    }

    @Test
    public void pluginListHoldsOnlyTheServicesPlugins() throws Exception {
        load(OS, GamePlugin.entry("Login", "[3]", ""));

        assertEquals(Arrays.asList("AndroidOSUtilPlugin@Hippo", "com.prirovik.hippo.osutil.OSUtilPlugin", "1.0"), pluginList(1));
        assertEquals(Arrays.asList("Login", "GamePlugin", "2.0"), pluginList(3));
        // No loaded entry lists service 4, so its list is an empty string.
        assertEquals("", manager.getPluginList(4));
    }

    @Test
    public void disposeRemovesOnePluginFromEveryServiceOrAllWithEmptyId() throws Exception {
        load(GamePlugin.entry("A", "[3,4]", "\"ready\":true"), GamePlugin.entry("B", "[4]", "\"ready\":true"));

        // A was on services 3 and 4, so service 3 is now empty and the login status falls back to
        // 3. The ads caller still answers from B and never reaches the disposed A.
        manager.disposePlugin("A");
        assertTrue(plugin("A").calls.contains("dispose"));
        assertEquals("", manager.getPluginList(3));
        assertEquals(3, manager.getLoginServiceCaller().Plugin_getUserLoginStatus());
        assertTrue(manager.getAdsServiceCaller().Plugin_IsAdsReady("{\"unitId\":\"u1\"}"));
        assertFalse(plugin("A").calls.contains("ready u1"));

        // An empty id disposes every remaining plugin, here B, and empties service 4 too.
        manager.disposePlugin("");
        assertTrue(plugin("B").calls.contains("dispose"));
        assertEquals("", manager.getPluginList(4));
    }

    @Test
    public void targetsNarrowACallerAndTheGeneralCallerFindsFunctionsByName() throws Exception {
        load(GamePlugin.entry("A", "[4]", "\"ready\":true,\"functions\":\"greet\""),
                GamePlugin.entry("B", "[4]", "\"ready\":true,\"functions\":\"score\""));

        // Only B is targeted, so the ready query must not reach A, though A is also ready and on
        // service 4.
        manager.getAdsServiceCaller().setTargetPlugins(Util.encodeStruct(new String[]{"B"}));
        manager.getAdsServiceCaller().Plugin_IsAdsReady("{\"unitId\":\"u1\"}");
        assertEquals(Collections.singletonList("init"), plugin("A").calls);
        assertTrue(plugin("B").calls.contains("ready u1"));

        // Names come from each entry's functions field. The general caller answers with the owning
        // plugin's id and its result, and with null when no plugin declares the name.
        assertTrue(manager.getGeneralCaller().Plugin_hasFunction("score"));
        assertFalse(manager.getGeneralCaller().Plugin_hasFunction("fly"));
        JSONObject result = new JSONObject(manager.getGeneralCaller().Plugin_callFunction("score", "{\"x\":1}"));
        assertEquals("B", result.getString("pluginId"));
        assertEquals("score({\"x\":1})", result.getString("result"));
        assertNull(manager.getGeneralCaller().Plugin_callFunction("fly", "{}"));
    }

    @Test
    public void eachCallerWalksOnlyItsOwnService() throws Exception {
        load(OS, PAY, SHARE, GamePlugin.entry("Login", "[3]", "\"loginStatus\":2"), GamePlugin.entry("Stats", "[5]", ""));

        assertNotEquals("", manager.getOSServiceCaller().Plugin_getDeviceModel());
        assertEquals(2, manager.getLoginServiceCaller().Plugin_getUserLoginStatus());
        // Only Stats, on service 5, may record the event; Login on service 3 sees nothing.
        manager.getDataStatServiceCaller().Plugin_trackEvent("launchApp", 0, null);
        assertEquals(Arrays.asList("init", "track launchApp"), plugin("Stats").calls);
        assertEquals(Collections.singletonList("init"), plugin("Login").calls);
    }

    @Test
    public void anUnknownMessageProviderKeepsTheOneBoundBefore() throws Exception {
        load(GamePlugin.entry("Login", "[3]", ""));
        // No class by this name exists, so the provider bound before stays in place and the logout
        // message, type 2, must still arrive.
        manager.getCallbackManager().setMessageProvider("com.example.NoSuchEngine", "receive");

        manager.getLoginServiceCaller().Plugin_logout("menu");

        assertEquals(2, lastMessage().getInt("msg"));
    }

    @Test
    public void loginCallsSendTheirMessageTypesAndQueriesAnswerFromThePlugin() throws Exception {
        load(GamePlugin.entry("Login", "[3]", "\"loginStatus\":2"));

        // The four calls map to message types 1 to 4 in call order, each with the plugin id and
        // its own context. The fourth, changePermission, also carries err 10.
        manager.getLoginServiceCaller().Plugin_login(new int[]{1, 2}, "c1");
        manager.getLoginServiceCaller().Plugin_logout("c2");
        manager.getLoginServiceCaller().Plugin_refreshUserInfo("c3");
        manager.getLoginServiceCaller().Plugin_changePermission(new int[]{3}, "c4");

        List<JSONObject> sent = messages();
        assertEquals(4, sent.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, sent.get(i).getInt("msg"));
            assertEquals("Login", sent.get(i).getString("pluginId"));
            assertEquals("c" + (i + 1), sent.get(i).getString("context"));
        }
        assertEquals(10, sent.get(3).getJSONObject("error").getInt("err"));
        assertTrue(plugin("Login").calls.contains("login [1, 2]"));
        assertEquals("Login-user", new JSONObject(manager.getLoginServiceCaller().Plugin_getUserInfo()).getString("userId"));
        assertEquals(2, manager.getLoginServiceCaller().Plugin_getUserLoginStatus());
    }

    @Test
    public void adsPlayReportsRewardAndEndReadyStopsAtFirstReadyPreloadReachesAll() throws Exception {
        load(GamePlugin.entry("A", "[4]", "\"ready\":false"), GamePlugin.entry("B", "[4]", "\"ready\":true"),
                GamePlugin.entry("C", "[4]", "\"ready\":true"));
        String unit = "{\"unitId\":\"u1\",\"type\":2}";

        // A is not ready, so play must go to B or C. Messages 11 then 12 must name the same plugin
        // and repeat the unit and context.
        assertTrue(manager.getAdsServiceCaller().Plugin_PlayAds("{\"adsUnit\":" + unit + ",\"placement\":\"shop\"}", "ctx"));
        List<JSONObject> sent = messages();
        assertEquals(Arrays.asList(11, 12), Arrays.asList(sent.get(0).getInt("msg"), sent.get(1).getInt("msg")));
        for (JSONObject message : sent) {
            assertEquals("u1", message.getJSONObject("adsUnit").getString("unitId"));
            assertEquals("ctx", message.getString("context"));
        }
        assertEquals(sent.get(0).getString("pluginId"), sent.get(1).getString("pluginId"));

        // B and C are both ready, yet exactly one is asked: the ready query stops at the first
        // plugin that says yes.
        assertTrue(manager.getAdsServiceCaller().Plugin_IsAdsReady(unit));
        int readyAsked = 0;
        for (String id : new String[]{"B", "C"}) {
            readyAsked += plugin(id).calls.contains("ready u1") ? 1 : 0;
        }
        assertEquals(1, readyAsked);

        // Preloading ignores readiness, so even A is asked.
        manager.getAdsServiceCaller().Plugin_PreloadAds("{\"adsUnit\":" + unit + "}");
        for (String id : new String[]{"A", "B", "C"}) {
            assertTrue(plugin(id).calls.contains("preload u1"));
        }
    }

    @Test
    public void trackEventHandsOnInfoAsJsonAndTrackeeIdSkipsEmptyIds() throws Exception {
        load(GamePlugin.entry("A", "[5]", "\"trackeeId\":\"\""));

        // Info that parses as a JSON object is passed on as that object, plain text arrives under
        // the key info, and null info gives the plugin null.
        manager.getDataStatServiceCaller().Plugin_trackEvent("login", 100, "{\"level\":3}");
        assertEquals(3, plugin("A").lastEventInfo.getInt("level"));
        manager.getDataStatServiceCaller().Plugin_trackEvent("login", 100, "boss down");
        assertEquals("boss down", plugin("A").lastEventInfo.getString("info"));
        manager.getDataStatServiceCaller().Plugin_trackEvent("login", 100, null);
        assertNull(plugin("A").lastEventInfo);

        // B is loaded into the running manager; getTrackeeID skips A's empty id and returns B's.
        manager.loadPlugin("{\"native\":[" + GamePlugin.entry("B", "[5]", "\"trackeeId\":\"tid-B\"") + "]}");
        assertEquals("tid-B", manager.getDataStatServiceCaller().Plugin_getTrackeeID());
    }
}

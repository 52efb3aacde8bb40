package com.prirovik.hippo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirovik.hippo.common.PluginManager;
import com.prirovik.hippo.unity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the engine's part: starts MainActivity, drives a PluginManager from a config and keeps what
 * reaches the engine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HippoTestCase {
    public static final String OS = "{\"className\":\"com.prirovik.hippo.osutil.OSUtilPlugin\",\"services\":[1]}";
    public static final String PAY = "{\"className\":\"com.prirovik.hippo.googleplay.GPlayIAPPlugin\",\"services\":[2]}";
    public static final String SHARE = "{\"className\":\"com.prirovik.hippo.share.SharePlugin\",\"services\":[8]}";
    public static final String HOCKEY_APP_ID = "0123456789abcdef0123456789abcdef";

    private static final List<JSONObject> sMessages = new ArrayList<JSONObject>();
    private static int sRead;

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected PluginManager manager;

    /** The engine's receiver, bound with CallbackManager.setMessageProvider. */
    public static void receive(String receiver, String method, String message) throws Exception {
        sMessages.add(new JSONObject(message));
    }

    @Before
    public void startGame() {
        sMessages.clear();
        sRead = 0;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        manager = new PluginManager();
        manager.getCallbackManager().setMessageProvider(HippoTestCase.class.getName(), "receive");
    }

    @After
    public void disposeAll() {
        manager.disposePlugin("");
    }

    /** Loads a config whose "native" array holds the entries given, then inits the plugins. */
    protected void load(String... entries) throws Exception {
        JSONArray natives = new JSONArray();
        for (String entry : entries) {
            natives.put(new JSONObject(entry));
        }
        manager.loadPlugin(new JSONObject().put("native", natives).toString());
        manager.initPlugin();
    }

    protected static String hockeyEntry(String uploadServer) {
        return "{\"className\":\"com.prirovik.hockapp.HockeyAppPlugin\",\"id\":\"HockeyApp\",\"services\":[6],"
                + "\"appId\":\"" + HOCKEY_APP_ID + "\",\"uploadServer\":\"" + uploadServer + "\"}";
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages that reached the engine, after running what the main thread has queued. */
    protected static List<JSONObject> messages() {
        idle();
        return sMessages;
    }

    /**
     * The last message that reached the engine since the last call, waiting up to two seconds for
     * one sent later from another thread; null if none came.
     */
    protected static JSONObject lastMessage() throws InterruptedException {
        for (int i = 0; i < 200 && messages().size() <= sRead; i++) {
            Thread.sleep(10);
        }
        if (sMessages.size() <= sRead) {
            return null;
        }
        sRead = sMessages.size();
        return sMessages.get(sRead - 1);
    }
}

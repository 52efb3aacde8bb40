/*
 * Runs the whole plugin stack once as a script, printing results rather than asserting them. A
 * CrashUploadServer is started first so that its address can go into the config. MainActivity is
 * set up before the PluginManager is built, so the bridge already holds an activity when plugins
 * load. The manager must load and init the plugins before any service caller is used. The main
 * looper is idled after init and after the pay request, so work posted to the main thread runs
 * before the next step and before disposal.
 */
package com.prirovik.hippo.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirovik.hippo.common.Constants;
import com.prirovik.hippo.common.PluginManager;
import com.prirovik.hippo.common.Util;
import com.prirovik.hippo.unity.MainActivity;

import java.util.Arrays;

import net.hockeyapp.stub.CrashUploadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the game's (Unity's) part under Robolectric: starts MainActivity, loads this project's four
 * plugins from a config, inits them, then lists them, asks the device model and makes a pay
 * request. What comes back later reaches the engine through UnityPlayer.UnitySendMessage, which
 * prints it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        CrashUploadServer uploadServer = new CrashUploadServer();
        Robolectric.buildActivity(MainActivity.class).setup();

        // Each entry names a plugin class and the service numbers it serves. Only the last entry
        // carries extra keys, appId and uploadServer, which that plugin reads from its own entry.
        String config = "{\"native\":["
                + "{\"className\":\"com.prirovik.hippo.osutil.OSUtilPlugin\",\"services\":[1]},"
                + "{\"className\":\"com.prirovik.hippo.googleplay.GPlayIAPPlugin\",\"services\":[2]},"
                + "{\"className\":\"com.prirovik.hippo.share.SharePlugin\",\"services\":[8]},"
                + "{\"className\":\"com.prirovik.hockapp.HockeyAppPlugin\",\"id\":\"HockeyApp\",\"services\":[6],"
                + "\"appId\":\"0123456789abcdef0123456789abcdef\",\"uploadServer\":\"" + uploadServer.address() + "\"}]}";
        PluginManager manager = new PluginManager();
        manager.loadPlugin(config);
        manager.initPlugin();
        // Runs what init posted to the main thread, so the plugins are ready before they are
        // queried.
        shadowOf(Looper.getMainLooper()).idle();

        int[] services = {Constants.kOSUtilService, Constants.kPayService, Constants.kLogService, Constants.kShareService};
        for (int service : services) {
            // getPluginList returns an encoded struct, and Util.decodeStruct turns it into an
            // array that Arrays.toString can print.
            System.out.println("plugins of service " + service + ": "
                    + Arrays.toString(Util.decodeStruct(manager.getPluginList(service))));
        }
        // The model comes back as the call's return value, not as a message to the engine.
        System.out.println("device model: " + manager.getOSServiceCaller().Plugin_getDeviceModel());

        // The second argument is a context string that comes back with the later answer. The idle
        // that follows lets that answer be sent.
        manager.getPayServiceCaller().Plugin_pay("{\"productId\":\"gem_pack_10\",\"count\":1,\"payload\":\"order-42\",\"desc\":\"10 gems\"}", "shop");
        shadowOf(Looper.getMainLooper()).idle();

        // Plugins are disposed while the upload server is still running. The server is stopped
        // only after that.
        manager.disposePlugin("");
        uploadServer.stop();
    }
}

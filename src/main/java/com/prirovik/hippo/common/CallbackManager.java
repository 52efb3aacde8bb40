/*
 * Delivers plugin results to the Unity side as JSON. Each process method stamps the message's msg
 * field with a type code from Constants, encodes the message and passes it to UnitySendMessage.
 * That method runs on the main activity's UI thread and invokes the bound provider with the
 * receiver object name, the receiver method name and the indented JSON text. The constructor binds
 * UnityPlayer.UnitySendMessage by reflection, and setMessageProvider can bind another method that
 * takes three Strings. Each delivery reads the shared _messageFunction field when it runs, so a
 * rebind also affects deliveries already posted to the UI thread.
 */
package com.prirovik.hippo.common;

import com.prirovik.hippo.struct.MSGAdsAvailabilityChanged;
import com.prirovik.hippo.struct.MSGAdsLoaded;
import com.prirovik.hippo.struct.MSGAdsPlayFinished;
import com.prirovik.hippo.struct.MSGAdsWatched;
import com.prirovik.hippo.struct.MSGGDPR;
import com.prirovik.hippo.struct.MSGPayment;
import com.prirovik.hippo.struct.MSGPaymentArray;
import com.prirovik.hippo.struct.MSGProductArray;
import com.prirovik.hippo.struct.MSGShare;
import com.prirovik.hippo.struct.MessageBase;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class CallbackManager {

    private PluginManager _manager = null;
    /**
     * Reflective handle to the provider method. It stays null until a lookup succeeds, and a
     * failed lookup leaves the previous handle in place.
     */
    private Method _messageFunction = null;

    public CallbackManager(PluginManager manager) {
        _manager = manager;
        setMessageProvider();
    }

    public void setMessageProvider() {
        setMessageProvider("com.unity3d.player.UnityPlayer", "UnitySendMessage");
    }

    /**
     * Looks up a public method with the given name on the named class. Any failure, such as a
     * class that cannot be loaded or no matching method, is only logged and nothing is thrown to
     * the caller.
     */
    public void setMessageProvider(String messageProviderPath, String messageProviderFunctionName) {
        try {
            Class<?> clazz = Class.forName(messageProviderPath);
            // The parameter list must be exactly (String, String, String): the receiver name, the
            // method name and the JSON text that UnitySendMessage passes.
            Method method = clazz.getMethod(messageProviderFunctionName, String.class, String.class, String.class);
            _messageFunction = method;
        } catch (Exception e) {
            Util.warning("CallbackManager.setMessageProvider " + "provider:", messageProviderPath, ",name:", messageProviderFunctionName, ", exception:", e.toString());
        }
    }

    /**
     * Like every process method below, this overwrites the caller's msg field in place, here with
     * code 1. It then encodes the message and sends it to the fixed receiver __PLUGIN_RECEIVER__,
     * method OnPluginMessage.
     */
    public void processLoginOver(MessageBase message) {
        Util.log("CallbackManager.processLoginOver");
        message.msg = Constants.kMessageTypeLoginOver;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    public void processLogoutOver(MessageBase message) {
        Util.log("CallbackManager.processLogoutOver");
        message.msg = Constants.kMessageTypeLogoutOver;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    public void processChangePermissionOver(MessageBase message) {
        Util.log("CallbackManager.processChangePermissionOver");
        message.msg = Constants.kMessageTypeChangePermissionOver;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    public void processRefreshUserInfoOver(MessageBase message) {
        Util.log("CallbackManager.processRefreshUserInfoOver");
        message.msg = Constants.kMessageTypeRefreshUserInfoOver;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    /**
     * Payment results use codes 5 to 9: pay 5, restore 6, consume 7, unfinished 8 and product list
     * 9. Pay and consume carry one MSGPayment, while restore and unfinished carry an
     * MSGPaymentArray.
     */
    public void processPayOver(MSGPayment message) {
        Util.log("CallbackManager.processPayOver");
        message.msg = Constants.kMessageTypePayOver;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    public void processRestoreOver(MSGPaymentArray message) {
        Util.log("CallbackManager.processRestoreOver");
        message.msg = Constants.kMessageTypeRestoreOver;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    public void processConsumeOver(MSGPayment message) {
        Util.log("CallbackManager.processConsumeOver");
        message.msg = Constants.kMessageTypeConsumeOver;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    public void processGetUnfinishedOver(MSGPaymentArray message) {
        Util.log("CallbackManager.processGetUnfinishedOver");
        message.msg = Constants.kMessageTypeGetUnfinishedOver;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    public void processGetProductListOver(MSGProductArray message) {
        Util.log("CallbackManager.processGetProductListOver");
        message.msg = Constants.kMessageTypeGetProductListOver;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    /**
     * Ad events use codes 10 to 13: loaded 10, watched 11, play finished 12 and availability
     * changed 13.
     */
    public void processAdsLoaded(MSGAdsLoaded message) {
        Util.log("CallbackManager.processAdsLoaded");
        message.msg = Constants.kMessageTypeAdsLoaded;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    public void processAdsWatched(MSGAdsWatched message) {
        Util.log("CallbackManager.processAdsWatched");
        message.msg = Constants.kMessageTypeAdsWatched;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    public void processAdsPlayFinished(MSGAdsPlayFinished message) {
        Util.log("CallbackManager.processAdsPlayFinished");
        message.msg = Constants.kMessageTypeAdsPlayFinished;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    public void processAdsAvailabilityChanged(MSGAdsAvailabilityChanged message) {
        Util.log("CallbackManager.processAdsAvailabilityChanged");
        message.msg = Constants.kMessageTypeAdsAvailabilityChanged;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    /**
     * GDPR and share results use codes 15 and 16, whose constant names lack the MessageType prefix
     * the other codes carry.
     */
    public void processGDPR(MSGGDPR message) {
        Util.log("CallbackManager.processGDPR");
        message.msg = Constants.kMessageGDPR;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    public void processShare(MSGShare message) {
        Util.log("CallbackManager.processShare");
        message.msg = Constants.kMessageShare;
        JSONObject jsonMsg = message.encode();
        UnitySendMessage(Constants.kMessageReceiverName, Constants.kMessageReceiverMethod, jsonMsg);
    }

    /**
     * Activity.runOnUiThread runs the task at once when called on the UI thread and otherwise
     * posts it, so a caller on another thread returns before delivery. toString(4) indents the
     * JSON by four spaces per level.
     */
    private void UnitySendMessage(final String gameObject, final String function, final JSONObject msg) {
        // the message provider is invoked on the main activity's UI thread
        AndroidSystemBridge.getInstance().getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String msgJson = msg.toString(4);
                    Util.log("CallbackManager.UnitySendMessage send:", msgJson);
                    // The null receiver only works for a static provider method. If no provider
                    // was ever bound, _messageFunction is null and this call throws. That
                    // exception, like a JSON or invocation failure, is only logged, and the
                    // message is dropped.
                    _messageFunction.invoke(null, gameObject, function, msgJson);
                } catch (Exception e) {
                    Util.warning("CallbackManager.UnitySendMessage " + "Exception:", e.toString());
                }
            }
        });
    }

}

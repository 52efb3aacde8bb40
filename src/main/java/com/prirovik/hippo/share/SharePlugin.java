/*
 * Opens the system share flow for a title, message, link and optional image, and reports the
 * outcome back as an MSGShare message. createWithParam must run before getServices, since it
 * creates the config that getServices reads. init and dispose add and remove the plugin as an
 * AndroidSystemBridge listener. share posts its work to the main activity's UI thread and builds
 * an IntentShare request there. Completion, cancel or any exception while building ends in
 * onShareDone, which hands the result to the plugin manager's CallbackManager on a new background
 * thread.
 */
package com.prirovik.hippo.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.prirovik.hippo.common.AndroidSystemBridge;
import com.prirovik.hippo.common.CallbackManager;
import com.prirovik.hippo.common.IActivityListener;
import com.prirovik.hippo.common.IShareService;
import com.prirovik.hippo.common.PluginManager;
import com.prirovik.hippo.common.Util;
import com.prirovik.hippo.struct.MSGShare;
import com.prirovik.hippo.struct.RETFunctionCallResult;

import fr.tvbarthel.intentshare.IntentShare;
import fr.tvbarthel.intentshare.IntentShareListener;
import fr.tvbarthel.intentshare.TargetActivityComparatorProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharePlugin implements IShareService, IActivityListener {

    private static final String SHARED_DIRECTORY = "wwwcache";
    private static final String SHARED_IMAGE_FILE = "share.png";

    private PluginConfig _config;

    /**
     * The config is created before parsing, so malformed JSON or a missing "services" array leaves
     * an empty service list rather than null; the method returns true in every case.
     */
    @Override
    public boolean createWithParam(String param) {
        try {
            _config = new PluginConfig();

            JSONObject jobj = new JSONObject(param);
            JSONArray array = jobj.getJSONArray("services");
            // Service 8 is the only one this plugin advertises: when Util.indexOf finds 8 in the
            // array, as in [3, 8], the list becomes {8}, while [3] keeps the default empty array.
            if (Util.indexOf(array, 8) >= 0) {
                _config.services = new int[] {8};
            }
        } catch (Exception e) {
            Util.warning("SharePlugin.createWithParam error happened:", e.toString(), " json is:", param);
        }

        return true;
    }

    @Override
    public boolean init() {
        AndroidSystemBridge.getInstance().addListener(this);
        return true;
    }

    @Override
    public int[] getServices() {
        return _config.services;
    }

    @Override
    public void dispose() {
        AndroidSystemBridge.getInstance().removeListener(this);
    }

    /**
     * No named functions are exposed: every call returns null, and hasFunction always reports
     * false.
     */
    @Override
    public RETFunctionCallResult callFunction(String function_name, String param) {
        return null;
    }

    @Override
    public boolean hasFunction(String function_name) {
        return false;
    }

    @Override
    public String getPluginID() {
        return "AndroidSharePlugin@Hippo";
    }

    @Override
    public String getPluginType() {
        return "com.prirovik.hippo.share.SharePlugin";
    }

    @Override
    public String getPluginVersion() {
        return "1.0";
    }

    /**
     * Returns the "wwwcache" folder under the main activity's app-specific external files
     * directory, creating it and any missing parents on first use.
     */
    private static File initShareDirection() {
        Activity act = AndroidSystemBridge.getInstance().getMainActivity();
        File dir = new File(act.getExternalFilesDir(null), SHARED_DIRECTORY);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Copies the image over the single fixed share.png in the share folder, so each call replaces
     * the previous copy, then returns a content Uri under the "<package>.fileprovider" authority.
     * Any failure, such as a missing source file, is logged and yields null.
     */
    private static Uri getExternalUri(String imagePath) {
        Activity act = AndroidSystemBridge.getInstance().getMainActivity();
        File dir = initShareDirection();
        File dest = new File(dir, SHARED_IMAGE_FILE);
        File src = new File(imagePath);

        Uri resultUri = null;
        try {
            copyFile(new FileInputStream(src), new FileOutputStream(dest));
            String authority = act.getPackageName() + ".fileprovider";
            resultUri = FileProvider.getUriForFile(act, authority, dest);
        } catch (Exception e) {
            Util.warning("Fail to copy file.");
        }
        return resultUri;
    }

    /**
     * Moves the data in 1024-byte chunks until read reports end of stream, then closes both
     * streams.
     */
    private static void copyFile(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) > 0){
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }

    /**
     * Listener from the most recent share call; each call replaces it.
     */
    private IntentShareListener intentShareListener;

    /**
     * Created lazily on the first share and then reused for every later one, so the target
     * ordering is built once per plugin instance.
     */
    private TargetActivityComparatorProvider customComparatorProvider;

    /**
     * Reports a share outcome on a fresh thread. The MSGShare's packageName carries the chosen
     * package on success or the failure reason otherwise, and ret is 1 or 0; a null
     * CallbackManager drops the report.
     */
    private static void onShareDone(final CallbackManager callbackManager, final String pluginId, final boolean result, final String reason) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (callbackManager != null) {
                    MSGShare msgShare = new MSGShare();
                    msgShare.pluginId = pluginId;
                    msgShare.packageName = reason;
                    msgShare.ret = result ? 1 : 0;
                    callbackManager.processShare(msgShare);
                }
            }
        };

        (new Thread(task)).start();
    }

    /**
     * All work with the activity and IntentShare runs in the task posted to the UI thread, so this
     * method returns before sharing starts and reports its result only through onShareDone.
     */
    @Override
    public void share(final PluginManager manager, final String title, final String message, final String imagePath, final String link, JSONObject extra) {
        final String pluginId = this.getPluginID();

        Activity activity = AndroidSystemBridge.getInstance().getMainActivity();
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = AndroidSystemBridge.getInstance().getMainActivity();
                    String html_title = (title != null) ? title : "";
                    String html_message = (message != null) ? message : "";
                    String html_link = (link != null) ? link : "";
                    // Null parts become empty strings, so title "Hi", message null and link "x"
                    // give "Hi\r\n\r\nx".
                    String completeText = html_title + "\r\n" + html_message + "\r\n" + html_link;

                    IntentShare share = IntentShare
                        .with(activity)
                        .text(completeText)
                        .mailSubject(html_title)
                        .mailBody(html_message + "\r\n" + html_link)
                        .twitterBody(completeText);

                    // An image wins over the link for the Facebook payload; the link still appears
                    // in the text bodies. getUriForFile throws for a file outside the provider's
                    // configured paths, which lands in the catch below and is reported as a
                    // failure.
                    if (imagePath != null && !imagePath.isEmpty()) {
                        String authority = activity.getPackageName() + ".fileprovider";
                        Uri imageUri = FileProvider.getUriForFile(activity, authority, new File(imagePath));
                        share.image(imageUri);
                    } else if (link != null && !link.isEmpty()) {
                        share.facebookBody(Uri.parse(link));
                    }

                    if (SharePlugin.this.customComparatorProvider == null) {
                        SharePlugin.this.customComparatorProvider = new SocialTargetActivityComparatorProvider();
                    }
                    share.comparatorProvider(SharePlugin.this.customComparatorProvider);

                    SharePlugin.this.intentShareListener = new IntentShareListener() {
                        @Override
                        public void onCompleted(String packageName) {
                            Util.log("NativeShare: Sharing finished");
                            if (manager != null) {
                                SharePlugin.onShareDone(manager.getCallbackManager(), pluginId, true, packageName);
                            }
                        }

                        @Override
                        public void onCanceled() {
                            Util.log("NativeShare: Sharing canceled");
                            if (manager != null) {
                                SharePlugin.onShareDone(manager.getCallbackManager(), pluginId, false, "user canceled");
                            }
                        }
                    };

                    share.listener(SharePlugin.this.intentShareListener);
                    share.deliver();
                } catch(Exception ex) {
                    // Any exception while building or delivering the request is reported as a
                    // failed share, with the exception text as the reason.
                    Util.warning("NativeShare: Exception = ", ex.toString());
                    if (manager != null) {
                        SharePlugin.onShareDone(manager.getCallbackManager(), pluginId, false, ex.toString());
                    }
                }
            }
        };

        activity.runOnUiThread(task);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Holds the parsed plugin settings; services starts as an empty array, so getServices returns
     * no services unless createWithParam found service 8.
     */
    private class PluginConfig {
        public int[] services;

        public PluginConfig() {
            services = new int[0];
        }
    }
}

/*
 * Sends log files and error reports to a HockeyApp crash upload endpoint and registers the
 * HockeyApp crash manager for the main activity. createWithParam parses a JSON config into
 * mConfig, which every later call that builds the URL or registers reads. It must therefore
 * succeed before init, sendLog, sendErrorReport or onResume run. Both send methods build a UTF-8
 * multipart body and hand it to UploadURL, which posts it on an AsyncTask background thread. init
 * adds this object as an activity listener on AndroidSystemBridge, so each resume re-runs the
 * crash check; dispose removes it.
 */
package com.prirovik.hockapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.prirovik.hippo.common.AndroidSystemBridge;
import com.prirovik.hippo.common.IActivityListener;
import com.prirovik.hippo.common.ILogService;
import com.prirovik.hippo.common.MultipartEntity;
import com.prirovik.hippo.common.Util;
import com.prirovik.hippo.struct.PARAMErrorReport;
import com.prirovik.hippo.struct.RETFunctionCallResult;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import net.hockeyapp.android.CrashManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HockeyAppPlugin implements ILogService, IActivityListener {

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPause() {
    }

    /**
     * Reports no callable functions; callFunction likewise returns null for any name.
     */
    @Override
    public boolean hasFunction(String fname) {
        return false;
    }

    @Override
    public RETFunctionCallResult callFunction(String fname, String params) {

        return null;
    }

    @Override
    public void sendLog(File logFile) {
        // The log file is the only part of the body, sent under the field name "attachment0".
        UploadParam param = new UploadParam();
        param.data = new MultipartEntity(Charset.forName("UTF-8"));
        param.data.addFile("attachment0", logFile);
        param.url = uploadURL();
        new UploadURL().execute(param);
    }

    /**
     * Values parsed from the JSON given to createWithParam.
     */
    private class HockeyConfig {

        public String pluginId;
        public String appId;
        public String uploadServer;
        public int[] services;

    }

    ;

    /**
     * Null until createWithParam succeeds, and set back to null when parsing fails.
     */
    private HockeyConfig mConfig;

    @Override
    public boolean createWithParam(String params) {
        mConfig = new HockeyConfig();
        try {
            JSONObject jsonObject = new JSONObject(params);
            mConfig.pluginId = jsonObject.getString("id");
            mConfig.appId = jsonObject.getString("appId");
            // uploadServer is optional and falls back to the public HockeyApp host; id, appId and
            // services are required, and a missing one throws JSONException.
            mConfig.uploadServer = jsonObject.optString("uploadServer", "https://rink.hockeyapp.net");

            JSONArray jsonServices = jsonObject.getJSONArray("services");
            ArrayList<Integer> _services = new ArrayList<Integer>();
            // 6 is the only service code kept, so services ends up either empty or holding just 6.
            final int MODULE_LOG = 6;
            if (Util.indexOf(jsonServices, MODULE_LOG) >= 0) {
                _services.add(MODULE_LOG);
            }
            mConfig.services = Util.IntArrayListToArray(_services);
        } catch (JSONException e) {
            // Drops the partly filled config so later calls don't run on half-parsed values.
            mConfig = null;
            Util.warning("HockeyAppPlugin.createWithParam:wrong json config", params);
            return false;
        }
        return true;
    }

    @Override
    public boolean init() {
        // The listener is added before the first crash check, so later onResume calls repeat the
        // check.
        AndroidSystemBridge.getInstance().addListener(this);
        checkForCrashes();
        return true;
    }

    @Override
    public void dispose() {
        AndroidSystemBridge.getInstance().removeListener(this);
    }

    @Override
    public String getPluginID() {
        // Throws NullPointerException if createWithParam never succeeded.
        return mConfig.pluginId;
    }

    @Override
    public String getPluginType() {
        return "com.prirovik.hippo.hockapp.HockeyAppPlugin";
    }

    @Override
    public String getPluginVersion() {
        return "v1.0";
    }

    @Override
    public int[] getServices() {
        // Returns {6} whatever the config's services array holds.
        return new int[]{6};
    }

    /**
     * One upload request: the target URL and the multipart body to post.
     */
    private class UploadParam {
        public String url;
        public String[] headersKey;
        public String[] headersValue;
        public MultipartEntity data;
    }

    /**
     * Posts the body on a background thread and returns "" on success, otherwise the response
     * message or the exception text.
     */
    private class UploadURL extends AsyncTask<UploadParam, String, String> {
        @Override
        protected String doInBackground(UploadParam... parms) {
            UploadParam _parm = parms[0];
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(_parm.url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Content-Length comes from the entity's declared size, so the bytes writeStream
                // writes must match it exactly.
                conn.setRequestProperty("Content-Length", "" + _parm.data.size());
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + _parm.data.boundary());
                OutputStream out = new BufferedOutputStream(conn.getOutputStream());
                long writeSize = _parm.data.writeStream(out);
                // A short or long write throws here, and the catch below turns it into the
                // returned error string.
                if (writeSize != _parm.data.size()) {
                    throw new Exception("size not equal, " + writeSize + " vs " + _parm.data.size());
                }
                out.flush();
                out.close();
                conn.connect();


                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                _parm.data.writeStream(baos);
                String json = new String(baos.toByteArray(), Charset.forName("UTF-8"));
                int resCode = conn.getResponseCode();
                String resMsg = conn.getResponseMessage();
                Util.log("HockeyAppPlugin.UploadURL ----> responseCode:", resCode, ",response:", resMsg, ":", json);
                // Integer division gives 1 only for codes 200 through 399, e.g. 201/200 = 1 and
                // 404/200 = 2, so redirects also count as success.
                if (resCode / 200 == 1) {
                    return "";
                } else {
                    return resMsg;
                }

            } catch (Exception e) {
                Util.warning("HockeyAppPlugin.UploadURL ----> exception:", Log.getStackTraceString(e));
                // Any network or I/O failure ends up here instead of reaching the caller.
                return e.toString();
            }
        }
    }

    @Override
    public void sendErrorReport(PARAMErrorReport errorReport) {
        // Formats the crash time shown on the "Date:" line of the generated log.
        final String APP_DATE_FORMAT = "dd-MM-yyy HH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(APP_DATE_FORMAT);
        Date crashTime = new Date(System.currentTimeMillis());

        // Use the reported time (seconds) when one is given, else the current time
        if (errorReport.utcTimeInSeconds > 0L) {
            crashTime = new Date(errorReport.utcTimeInSeconds * 1000L);
        }

        StringBuilder log = new StringBuilder();
        // An empty or null version is replaced with the app's versionName, or with "undefined" if
        // the package lookup throws.
        if (errorReport.gameVersion == null || errorReport.gameVersion.isEmpty()) {
            try {
                errorReport.gameVersion = "" + AndroidSystemBridge.getInstance().getMainActivity()
                        .getPackageManager().getPackageInfo(AndroidSystemBridge.getInstance().getMainActivity().getPackageName(), 0).versionName;
            } catch (Exception e) {
                errorReport.gameVersion = "undefined";
            }
        }
        // The header lines are written as "Key: value" lines, one per line, followed by the reason
        // and one " at " line per stack frame.
        log.append("Package: ").append(AndroidSystemBridge.getInstance().getMainActivity().getPackageName()).append("\n");
        log.append("Version: ").append(errorReport.gameVersion).append("\n");
        log.append("OS: ").append(Build.VERSION.RELEASE).append("\n");
        log.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
        log.append("Model: ").append(Build.MODEL).append("\n");
        log.append("Date: ").append(dateFormat.format(crashTime)).append("\n");
        // No crash reporter key is available here, so the literal "NONE" is written.
        log.append("CrashReporter Key: ").append("NONE").append("\n");
        log.append(errorReport.reason).append("\n");
        if (errorReport.stackTrace != null) {
            for (int i = 0; i < errorReport.stackTrace.length; i++) {
                log.append(" at ").append(errorReport.stackTrace[i]).append("\n");
            }
        }


        // The report's own log file is attached as the first part, the same field name sendLog
        // uses.
        File uploadFile = new File(errorReport.logFilePath);

        UploadParam param = new UploadParam();
        try {
            param.data = new MultipartEntity(Charset.forName("UTF-8"));
            param.data.addFile("attachment0", uploadFile);
            // The description and the generated log are sent as in-memory file parts named
            // description.txt and log.txt.
            param.data.addFile("description", errorReport.description.getBytes(Charset.forName("UTF-8")), "description.txt");
            param.data.addFile("log", log.toString().getBytes(Charset.forName("UTF-8")), "log.txt");
            param.data.addString("userID", errorReport.userId);
            param.data.addString("contact", errorReport.userContact);

        } catch (Exception e) {
            // A failure while building the body is only logged; the upload below still runs with
            // whatever parts were added.
            Util.log("HockeyAppPlugin.sendErrorReport ----> send error" + e.toString());
        }
        param.url = uploadURL();

        new UploadURL().execute(param);


        Util.log("HockeyAppPlugin.sendErrorReport ----> sent error report to server");

    }

    /**
     * The crash upload address of the config's appId on the config's uploadServer.
     */
    private String uploadURL() {
        final String HOCKEYAPP_URL = mConfig.uploadServer + "/api/2/apps/%s/crashes/upload";
        StringBuilder sb = new StringBuilder();
        // Locale.US keeps the format result independent of the device locale.
        Formatter fm = new Formatter(sb, Locale.US);
        return fm.format(HOCKEYAPP_URL, mConfig.appId).toString();
    }

    @Override
    public void onResume() {
        // Runs the crash check again each time the activity resumes.
        this.checkForCrashes();
    }

    /**
     * Joins alternating key and value arguments into a URL-encoded query string; e.g.
     * getQuery("a", "x y", "b", 1) gives "a=x+y&b=1". The argument count must be even, since an
     * odd count reads past the end of the array.
     */
    public static String getQuery(Object... params) throws UnsupportedEncodingException {
        // Create the result stringbuilder. We will use it a lot, so it's worth to create it once.
        StringBuilder result = new StringBuilder();

        if (params.length > 0) {
            boolean first = true;

            // Steps by two because each pass takes one key and the value that follows it.
            for (int i = 0; i < params.length; i += 2) {
                // If it's the first parameter, then we don't pre-append '&'.
                // Otherwise ths will result in "&param=value".
                if (first) {
                    first = false;

                } else {
                    result.append("&");
                }

                // URL-encode and append the current key-value pair.
                result.append(URLEncoder.encode(params[i].toString(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(params[i + 1].toString(), "UTF-8"));
            }
        }

        return result.toString();
    }

    private void checkForCrashes() {
        // Needs the main activity from AndroidSystemBridge and mConfig.appId, so it can't run
        // before createWithParam succeeds.
        CrashManager.register(AndroidSystemBridge.getInstance().getMainActivity(), mConfig.appId);
    }

}

/*
 * Implements the host's OS service plugin for Android. It answers device, app, locale, network and
 * memory queries through the main activity from AndroidSystemBridge, schedules and clears local
 * notifications through AlarmManager and LocalNotificationReceiver, and shows a GDPR consent
 * dialog whose choice goes back through the PluginManager callback manager. createWithParam must
 * run before getServices, because it creates the config. init registers the plugin as an activity
 * listener, so each resume re-reads the activity intent into a pending URL or notification id,
 * which getUnprocessedURLRequest then hands out, clearing the URL.
 */
package com.prirovik.hippo.osutil;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prirovik.hippo.common.AndroidSystemBridge;
import com.prirovik.hippo.common.IActivityListener;
import com.prirovik.hippo.common.IOSService;
import com.prirovik.hippo.common.PluginManager;
import com.prirovik.hippo.common.Util;
import com.prirovik.hippo.struct.MSGGDPR;
import com.prirovik.hippo.struct.PARAMNotification;
import com.prirovik.hippo.struct.PARAMNotificationList;
import com.prirovik.hippo.struct.RETFunctionCallResult;
import com.prirovik.hippo.struct.RETLocaleInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;


public class OSUtilPlugin implements IOSService, IActivityListener {

    /**
     * Holds the service ids reported by getServices; the array is empty unless the creation JSON
     * lists service 1.
     */
    private class PluginConfig {
        public int[] services = new int[0];
    }

    /**
     * Stays null until createWithParam runs.
     */
    private PluginConfig _config;
    /**
     * Built on the first show and reused afterwards, so later calls keep the first call's texts
     * and manager.
     */
    private MaterialDialog gdprDialog;

    /* Holds on to the URL that caused the activity to start or resume, until it is asked for.
     */
    private String mUnprocessedURLRequest;
    /* Stores ID from local notification if application is resumed from one.
     */
    private int mNotificationId;

    @Override
    public boolean createWithParam(String paramJSON)
    {
        try
        {
            // A fresh config is set before parsing, so even after a parse failure getServices
            // returns an empty array instead of failing.
            _config = new PluginConfig();
            JSONObject jsonObj = new JSONObject(paramJSON);

            // Only service 1 is recognised; a missing "services" key or malformed JSON throws, is
            // logged, and the method still returns true.
            int index = Util.indexOf(jsonObj.getJSONArray("services"), 1);
            if(index >= 0)
            {
                _config.services = new int[]{1};
            }
        }
        catch (Exception e)
        {
            Util.warning("OSUtilPlugin.createWithParam error happened:", e.toString(), " json is:", paramJSON);
        }

        return true;
    }

    @Override
    public void dispose()
    {
        // Undoes the listener registration made in init.
        AndroidSystemBridge.getInstance().removeListener(this);
    }

    @Override
    public String getPluginID()
    {
        // This id is also stamped into every GDPR callback message.
        return "AndroidOSUtilPlugin@Hippo";
    }

    @Override
    public String getPluginVersion()
    {
        return "1.0";
    }

    @Override
    public String getPluginType()
    {
        return "com.prirovik.hippo.osutil.OSUtilPlugin";
    }

    @Override
    public int[] getServices()
    {
        return _config.services;
    }

    @Override
    public boolean hasFunction(String name)
    {
        // Reports no named functions; callFunction below returns null for any name.
        return false;
    }

    @Override
    public RETFunctionCallResult callFunction(String name, String jsonParam)
    {
        return null;
    }

    @Override
    public String getOSVersion()
    {
        return android.os.Build.VERSION.RELEASE;
    }

    @Override
    public String getLastLogPath()
    {
        Activity activity = AndroidSystemBridge.getInstance().getMainActivity();
        // Builds the path of console.previous.log in the external cache directory without checking
        // that the file exists.
        String path = activity.getExternalCacheDir().getAbsolutePath() + "/console.previous.log";
        return path;
    }

    public String getDeviceModel()
    {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // The prefix test is case-sensitive: manufacturer "maker" with model "maker one" gives
        // "Maker One", while "maker" with model "m-7" gives "Maker m-7".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public String getUnprocessedURLRequest()
    {
        // The URL is handed out once because it is cleared on read, while the notification id is
        // kept and appended on every call.
        String tempurl = mUnprocessedURLRequest;
        mUnprocessedURLRequest = null;
        // Only a positive id is appended, so 0 and the -1 default are ignored; a URL ending in
        // "?x=1" with id 5 gives "?x=1&ID_NOTIFICATION_LOCAL=5", and no URL gives
        // "ID_NOTIFICATION_LOCAL=5".
        if(mNotificationId > 0)
        {
            if(tempurl != null && tempurl.length() > 0)
            {
                tempurl += "&ID_NOTIFICATION_LOCAL=" + mNotificationId;
            }
            else
            {
                tempurl = "ID_NOTIFICATION_LOCAL=" + mNotificationId;
            }
        }

        return tempurl;
    }

    //这个用于获取安装所使用的渠道号
    public String getInstallReferrer()
    {
        Activity activity = AndroidSystemBridge.getInstance().getMainActivity();
        SharedPreferences sharedPreferences = activity.getSharedPreferences("LocalStorage", Context.MODE_PRIVATE);
        // Returns an empty string until InstallReferrerReceiver has stored a referrer.
        String referrer = sharedPreferences.getString("InstallReferrer", "");
        return referrer;
    }

    /**
     * Returns the Android ID, or a random UUID if it is not usable.
     * @return device id
     */
    public String getDeviceId()
    {
        String gainedDeviceid = getAndroidID();

        // The fallback UUID is generated on each call and not stored, so without a usable Android
        // ID each call returns a different id.
        if (!validateAndroidId(gainedDeviceid))
        {
            // If not available, create random UUID
            gainedDeviceid = UUID.randomUUID().toString();
        }

        return gainedDeviceid;

    }

    /**
     * check if the given string is available as device id
     * @param id
     * @return
     */
    public boolean validateAndroidId(String id)
    {
        // Rejects null, anything shorter than 10 characters, and strings made only of '0';
        // "0000000000" fails while "00000000a1" passes at its first non-zero character.
        if(id == null || id.length() < 10)
        {
            return false;
        }

        for (int i = 0; i < id.length(); i++)
        {
            if (id.charAt(i) != '0')
                return true;
        }
        return false;
    }


    private void refreshURL()
    {
        final Intent intent = AndroidSystemBridge.getInstance().getMainActivity().getIntent();
        // A VIEW intent records its data URI as the pending URL; any other intent records the
        // notification id extra (-1 if absent), but only while no positive id is held, so a later
        // resume cannot overwrite it.
        if(intent != null && intent.getAction() != null && Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            mUnprocessedURLRequest = intent.getData().toString();
        }
        else if(intent != null && mNotificationId <= 0)
        {
            mNotificationId = intent.getIntExtra("ID_NOTIFICATION_LOCAL", -1);
        }

    }

    private static String getDevIDShort() {
        // Appends to "35" the last digit of the length of each of thirteen Build fields, for 15
        // characters in all; a BOARD value of length 7 contributes "7".
        return "35" + (Build.BOARD.length()%10) + (Build.BRAND.length()%10)
                + (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10)
                + (Build.DISPLAY.length()%10) + (Build.HOST.length()%10)
                + (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10)
                + (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10)
                + (Build.TAGS.length()%10) + (Build.TYPE.length()%10)
                + (Build.USER.length()%10); //13 digits
    }

    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        // Upper-cases the first letter at the start and after each whitespace; non-letters keep
        // the flag set and other letters keep their case, so "1abc def" becomes "1Abc Def".
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * @return The Android ID of the device, or null if there is none.
     */
    private static String getAndroidID()
    {
        Activity activity = AndroidSystemBridge.getInstance().getMainActivity();
        // validateAndroidId decides whether this value is usable.
        String androidID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidID;
    }

    private static String getIMEI()
    {
        Activity activity = AndroidSystemBridge.getInstance().getMainActivity();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String imeIDorMEID = "";

        // Without a telephony service the result stays the empty string.
        if (tm != null)
        {
            imeIDorMEID = tm.getDeviceId();
        }

        return imeIDorMEID;
    }

    // Return total system RAM accessible by apps in bytes
    public long getTotalRAMInBytes()
    {
        BufferedReader reader = null;
        String line = null;
        try
        {
            // Only the first line of /proc/meminfo is read; on Linux it holds MemTotal in kB.
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            line = reader.readLine();
        }
        catch (FileNotFoundException e)
        {
            Util.warning("OSUtilPlugin.getTotalRAMInBytes ----> /proc/meminfo not found for memory size!");
            return 0;
        }
        catch (IOException e)
        {
            Util.warning("OSUtilPlugin.getTotalRAMInBytes ----> /proc/meminfo read error for memory size:", e.getMessage());
            e.printStackTrace();
            return 0;
        }
        finally
        {
            // The reader is closed whether or not the read succeeded; a close failure is only
            // logged.
            if(reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    Util.warning("OSUtilPlugin.getTotalRAMInBytes ----> /proc/meminfo close error:", e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        line = line == null ? null : line;
        // The number sits between the colon and the 'k' of "kB": "MemTotal:  3809036 kB" parses
        // 3809036 and returns 3809036 * 1024 = 3900452864 bytes.
        int start = line.indexOf(':');
        int end = line.indexOf('k');
        // When no 'k' follows the colon, the line is logged and 0 is returned, the same value used
        // for read failures.
        if(end > start)
        {
            int memSize = Integer.parseInt(line.substring(start + 1, end).trim());
            // The long literal keeps sizes above 2 GiB from overflowing int arithmetic.
            long memSizeBytes = memSize * 1024L;

            return memSizeBytes;
        }
        else
        {
            Util.warning("OSUtilPlugin.getTotalRAMInBytes ----> /proc/meminfo structure is not right, it is:", line);
            return 0;
        }
    }

    public int getNetworkStatus() {
        Activity activity = AndroidSystemBridge.getInstance().getMainActivity();
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Codes: 1 for no active network, 2 for a connection other than Wi-Fi, 3 for Wi-Fi.
        int status = 1;
        if(networkInfo == null)
        {
            return status;
        }
        if(networkInfo.getType() != ConnectivityManager.TYPE_WIFI)
        {
            status = 2;
        }
        else
        {
            status = 3;
        }

        return status;
    }

    @Override
    public RETLocaleInfo getLocale()
    {
        Locale locale = Locale.getDefault();
        if(locale != null)
        {
            RETLocaleInfo info = new RETLocaleInfo();
            info.language = locale.getLanguage();
            info.currency = Currency.getInstance(locale).getCurrencyCode();
            info.region = locale.getCountry();

            return info;
        }
        else
        {
            Util.warning("OSUtilPlugin.getLocale ----> locale is null when retrieve locale in resources, null will be returned!");
            return null;
        }

    }

    public String getBundleVersion()
    {
        String versionName = "";

        Activity activity = AndroidSystemBridge.getInstance().getMainActivity();
        PackageManager pm = activity.getPackageManager();
        try
        {
            PackageInfo pkgInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            // If the lookup fails, the empty string set above is returned.
            versionName = pkgInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            Util.warning("OSUtilPlugin.getBundleVersion ----> error when get version name: ", e.getMessage());
            e.printStackTrace();
        }

        return versionName;
    }

    public String getBuildVersion()
    {
        int versionCode = 0;
        Activity activity = AndroidSystemBridge.getInstance().getMainActivity();
        PackageManager pm = activity.getPackageManager();
        try
        {
            PackageInfo pkgInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            // The version code is returned as decimal text, or "0" if the lookup fails.
            versionCode = pkgInfo.versionCode;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Util.warning("OSUtilPlugin.getBuildVersion ----> error when get version code: ", e.getMessage());
            e.printStackTrace();
        }

        return versionCode + "";
    }

    public void clearLocalNotifications()
    {
        Util.log("OSUtilPlugin.clearLocalNotification ----> start");

        Activity activity = AndroidSystemBridge.getInstance().getMainActivity();

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes notifications already posted; pending alarms need separate
        // cancellation below.
        notificationManager.cancelAll();

        AlarmManager alarmManager = ((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
        Intent intent = new Intent(activity, LocalNotificationReceiver.class);
        // Rebuilds the PendingIntent for request codes 1000 to 1031, the codes
        // scheduleLocalNotification uses for badge counts 0 to 31; matching ignores extras, so an
        // intent naming only the receiver class finds the scheduled ones.
        for(int i = 0; i < 32; i++)
        {
            alarmManager.cancel(PendingIntent.getBroadcast(activity, i + 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    public void scheduleLocalNotifications(PARAMNotificationList param)
    {
        Util.log("OSUtilPlugin.scheduleLocalNotifications ----> start");

        // A null list or array is ignored; each entry is scheduled on its own.
        if(param == null || param.notifications == null) return;

        for(int i=0; i < param.notifications.length; i++)
        {
            scheduleLocalNotification(param.notifications[i]);
        }
    }

    private void scheduleLocalNotification(PARAMNotification notification)
    {
        Util.log("scheduleNotification begin, timeFromNow="+notification.timeFromNowInSeconds +", alertText=" + notification.text + ", alertAction=" + notification.action + ", badgeNumber="+notification.badgeCount);

        Activity activity = AndroidSystemBridge.getInstance().getMainActivity();

        AlarmManager alarmManager = ((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));

        final Intent intent = new Intent(activity, LocalNotificationReceiver.class);
        intent.putExtra("alertText", notification.text);
        intent.putExtra("alertAction", notification.action);
        intent.putExtra("badgeNumber", notification.badgeCount);
        intent.putExtra("alertSound", notification.sound);

        // The request code is badgeCount + 1000 (badge 3 uses 1003), so scheduling the same badge
        // count again replaces the earlier alarm and its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notification.badgeCount + 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Seconds become milliseconds in long arithmetic and are added to wall-clock time, so 3600
        // fires an hour after the call; RTC_WAKEUP wakes the device, and on newer Android versions
        // set may deliver late.
        long futureInMillis = notification.timeFromNowInSeconds * 1000L;
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + futureInMillis, pendingIntent);
    }

    public boolean isAppInstalled(String packageName) {
        Activity activity = AndroidSystemBridge.getInstance().getMainActivity();
        PackageManager pm = activity.getPackageManager();
        PackageInfo pgini = null;
        try {
            // A NameNotFoundException leaves pgini null, which reports the package as absent.
            pgini = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e){
            Util.log("OSUtilPlugin.isAppInstalled ----> no app named "+packageName);
            e.printStackTrace();
        }
        boolean isInstalled = (pgini != null);
        return isInstalled;
    }

    /**
     * The main function of register GDPR function.
     *
     * @param manager plugin manager receiving the choice
     * @param _TitleString title string
     * @param _ContentString message string
     * @param _ClickTitle URL name
     * @param _ClickURL URL target
     * @param _AcceptTitle Agree to button string
     * @param _GdprGetTitle cancel button string
     */
    public void showGDPR(final PluginManager manager, final String _TitleString, final String _ContentString, final String _ClickTitle, final String _ClickURL, final String _AcceptTitle, final String _GdprGetTitle) {
        // The dialog has to be built and shown on the UI thread, so the work is posted there and
        // any exception is logged rather than passed to the caller.
        AndroidSystemBridge.getInstance().getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    _showGDPR(manager, _TitleString, _ContentString, _ClickTitle, _ClickURL, _AcceptTitle, _GdprGetTitle);
                } catch (Exception ex) {
                    Util.warning("CallbackManager.UnitySendMessage Exception:", ex.toString());
                }
            }
        });
    }

    void _showGDPR(final PluginManager manager, final String _TitleString, final String _ContentString, final String _ClickTitle, final String _ClickURL, final String _AcceptTitle, final String _GdprGetTitle) {
        // The negative-button title may be null, but any other missing text skips the dialog
        // without notice.
        if (null == _TitleString || null == _ContentString || null == _ClickTitle || null == _ClickURL
                || null == _AcceptTitle) {
            return;
        }
        // A dialog already on screen is not shown a second time.
        if (gdprDialog != null && gdprDialog.isShowing()) {
            return;
        }
        if (gdprDialog == null) {
            // autoDismiss(false) keeps the dialog open after any button, so the accept and
            // negative handlers dismiss it themselves; cancelable(false) blocks dismissal by the
            // back key or an outside touch.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(AndroidSystemBridge.getInstance().getMainActivity())
            .backgroundColorRes(R.color.white)
                    .autoDismiss(false)
                    .titleGravity(GravityEnum.CENTER)
                    .title(_TitleString)
                    .titleColorRes(R.color.common_gray_83)
                    .content(_ContentString)
                    .contentColorRes(R.color.common_gray_83)
                    .positiveColorRes(R.color.common_green)
                    .positiveText(_AcceptTitle)
                    .neutralColorRes(R.color.common_gray_83)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            //Listener for accept button
                            onGDPRChosen(manager,1);
                            // The choice is reported before the dialog closes.
                            gdprDialog.dismiss();
                        }
                    })
                    .neutralText(_ClickTitle)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            //Listener for URL button
                            onGDPRChosen(manager,3);

                            // After choice 3 is reported, whatever activity handles VIEW opens the
                            // link, and the dialog stays open so the user can still decide.
                            Intent viewInt = new Intent("android.intent.action.VIEW", Uri.parse(_ClickURL));
                            AndroidSystemBridge.getInstance().getMainActivity().startActivity(viewInt);
                        }
                    })
                    .cancelable(false);
            // The negative button exists only when its title has non-blank text; it reports choice
            // 2.
            if (_GdprGetTitle != null && !"".equals(_GdprGetTitle.trim())) {
                builder.negativeText(_GdprGetTitle)
                        .negativeColorRes(R.color.common_gray_83)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                //Listener for get gdpr title button
                                onGDPRChosen(manager,2);
                                gdprDialog.dismiss();
                            }
                        });
            }
            gdprDialog = builder.build();

        }
        gdprDialog.show();
    }
    void onGDPRChosen(PluginManager manager, int chosen)
    {
        if(manager != null)
        {
            // Sends 1 for accept, 2 for the negative button and 3 for the link button, tagged with
            // this plugin's id; without a manager the choice is dropped.
            MSGGDPR msg = new MSGGDPR();
            msg.pluginId = this.getPluginID();
            msg.ret = chosen;

            manager.getCallbackManager().processGDPR(msg);
        }
    }

    @Override
    public void onCreate(Context appContext) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

        // Re-reads the current activity intent on each resume, so a URL or notification tap can
        // reach getUnprocessedURLRequest.
        this.refreshURL();
    }

    @Override
    public boolean init()
    {
        // Registering here enables the onResume callbacks; the refresh right after captures the
        // intent the main activity already holds.
        AndroidSystemBridge.getInstance().addListener(this);

        refreshURL();

        return true;
    }

    public static String getMacAddress() {
        String macAddress = null;
        Activity activity = AndroidSystemBridge.getInstance().getMainActivity();
        WifiManager wifiManager =
                (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        macAddress = wifiInfo.getMacAddress();

        // Without an address, Wi-Fi is switched on if it was off, polled ten times with 1 ms
        // sleeps, then switched back off; any exception in this step yields the empty string.
        if (macAddress == null) {
            try {
                boolean enabled = wifiManager.isWifiEnabled();
                if (!enabled) {
                    wifiManager.setWifiEnabled(true);
                }
                //waiting for wifi ready!
                for (int i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(1);
                        macAddress = wifiManager.getConnectionInfo().getMacAddress();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!enabled) {
                    wifiManager.setWifiEnabled(false);
                }
            } catch (Exception e) {
                return "";
            }
        }
        return macAddress == null ? "" : macAddress;
    }

    public long getSystemBootTime()
    {
        // Milliseconds since boot, including deep sleep, so this is an uptime and not a boot
        // timestamp.
        return SystemClock.elapsedRealtime();
    }
}

/*
 * Tests OSServiceCaller against the OS plugin, loaded in @Before alongside a GamePlugin serving
 * service 3. Robolectric shadows fix the device, package, network, alarm and notification state
 * before each query. Answers sent later to the engine are read through lastMessage, and work
 * posted to the main thread is run with idle. deviceFacts restores the default Locale it changes,
 * so later tests keep theirs.
 */
package com.prirovik.hippo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prirovik.hippo.common.OSServiceCaller;
import com.prirovik.hippo.unity.MainActivity;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class OSServiceTest extends HippoTestCase {

    private OSServiceCaller os;

    @Before
    public void loadOSPlugin() throws Exception {
        // The GamePlugin entry has id Login, service 3 and no extra config keys.
        load(OS, GamePlugin.entry("Login", "[3]", ""));
        os = manager.getOSServiceCaller();
    }

    @Test
    public void deviceFacts() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G900 lte");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Locale before = Locale.getDefault();
        // The locale answer follows Locale.getDefault(), so FRANCE gives language fr, region FR
        // and currency EUR.
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals(Build.VERSION.RELEASE, os.Plugin_getOSVersion());
            // The maker is capitalised and put before the model: samsung with SM-G900 lte gives
            // Samsung SM-G900 lte, with the model kept as given.
            assertEquals("Samsung SM-G900 lte", os.Plugin_getDeviceModel());
            assertEquals("9774d56d682e549c", os.Plugin_getDeviceId());
            assertTrue(os.Plugin_getTotalRAMInBytes() > 0);
            assertTrue(os.Plugin_getSystemBootTime() > 0);
            assertEquals("{\"language\":\"fr\",\"region\":\"FR\",\"currency\":\"EUR\"}", os.Plugin_getLocale());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void deviceModelKeepsAModelThatStartsWithItsMakerAndCapitalisesWords() {
        ShadowBuild.setManufacturer("LGE");
        ShadowBuild.setModel("LGE nexus 5");
        // A model that already starts with its maker is not prefixed again, and its words are
        // capitalised: LGE nexus 5 becomes LGE Nexus 5. A model without the maker, such as 3rd
        // gen, is kept as is after the capitalised maker.
        assertEquals("LGE Nexus 5", os.Plugin_getDeviceModel());
        ShadowBuild.setManufacturer("lg electronics");
        ShadowBuild.setModel("3rd gen");
        assertEquals("Lg Electronics 3rd gen", os.Plugin_getDeviceModel());
    }

    @Test
    public void deviceIdFallsBackToAFreshUUIDForAMissingShortOrZeroAndroidId() {
        // A null, a short and an all-zero ANDROID_ID are each rejected. The fallback is a
        // 36-character UUID string, and each call gives a new one, as the second call shows.
        for (String androidId : new String[]{null, "12345", "0000000000"}) {
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
            String id = os.Plugin_getDeviceId();
            assertEquals(36, id.length());
            assertNotEquals(id, os.Plugin_getDeviceId());
        }
    }

    @Test
    public void appFacts() {
        // The app under test has versionName 1.0 and versionCode 1.
        assertEquals("1.0", os.Plugin_getBundleVersion());
        assertEquals("1", os.Plugin_getBuildVersion());
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.chess";
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(os.Plugin_isAppInstalled("com.example.chess"));
        assertFalse(os.Plugin_isAppInstalled("com.example.missing"));
        // The path is console.previous.log in the external cache directory.
        assertEquals(activity.getExternalCacheDir().getAbsolutePath() + "/console.previous.log", os.Plugin_getLastLogPath());
    }

    @Test
    public void networkStatusForNoNetworkWifiAndCellular() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Status codes: 1 with no active network, 3 on wifi and 2 on mobile.
        assertEquals(1, os.Plugin_getNetworkStatus());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(3, os.Plugin_getNetworkStatus());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, os.Plugin_getNetworkStatus());
    }

    private void sendReferrer(String referrer) {
        // The broadcast is delivered on idle(), so the receiver has stored the referrer before the
        // next read.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        idle();
    }

    @Test
    public void installReferrerStoredByTheReceiverIsReadBack() {
        sendReferrer("");
        assertEquals("", os.Plugin_getInstallReferrer());
        sendReferrer("utm_source=ads&utm_campaign=spring");
        assertEquals("utm_source=ads&utm_campaign=spring", os.Plugin_getInstallReferrer());
        // An empty referrer does not replace one already stored. Before anything is stored, it
        // reads back as empty.
        sendReferrer("");
        assertEquals("utm_source=ads&utm_campaign=spring", os.Plugin_getInstallReferrer());
    }

    @Test
    public void launchURLIsReportedOnceAndATappedNotificationIdIsAppended() throws Exception {
        ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://gift?id=7"))).setup();
        // Plugins are disposed and reloaded after this launch. The test then expects the launch
        // URL once, and null on the next call.
        manager.disposePlugin("");
        load(OS);
        assertEquals("game://gift?id=7", os.Plugin_getUnprocessedURLRequest());
        assertNull(os.Plugin_getUnprocessedURLRequest());

        launched.pause().newIntent(new Intent().putExtra("ID_NOTIFICATION_LOCAL", 5)).resume();
        // A tapped notification's id is reported as ID_NOTIFICATION_LOCAL=5. The id is kept, so a
        // later VIEW URL gets &ID_NOTIFICATION_LOCAL=5 appended to it.
        assertEquals("ID_NOTIFICATION_LOCAL=5", os.Plugin_getUnprocessedURLRequest());

        launched.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://shop"))).resume();
        assertEquals("game://shop&ID_NOTIFICATION_LOCAL=5", os.Plugin_getUnprocessedURLRequest());
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmFiresAndClearingCancels() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // Two notifications are scheduled, at 60 and 90 seconds; the second has badgeCount -1.
        os.Plugin_scheduleLocalNotifications("{\"notifications\":["
                + "{\"timeFromNowInSeconds\":60,\"text\":\"Energy is full\",\"action\":\"Play now\",\"badgeCount\":3},"
                + "{\"timeFromNowInSeconds\":90,\"text\":\"No badge\",\"action\":\"Hidden\",\"badgeCount\":-1}]}");

        // Bracketing the call gives the range the first alarm's time must fall in: from now+60000
        // to after+60000 ms.
        long after = System.currentTimeMillis();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        assertTrue(alarm.getTriggerAtMs() >= now + 60000 && alarm.getTriggerAtMs() <= after + 60000);
        assertEquals(1003, shadowOf(alarm.operation).getRequestCode());
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            // Fires every alarm by hand. After idle, only one notification is posted, read back
            // under id 3, with the action as its title and the text as its body.
            scheduled.operation.send();
        }
        idle();

        assertEquals(1, shadowOf(notifications).size());
        Notification posted = shadowOf(notifications).getNotification(3);
        assertEquals("Play now", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Energy is full", posted.extras.getString(Notification.EXTRA_TEXT));

        // Clearing removes the posted notification and leaves one scheduled alarm, whose
        // PendingIntent has request code 999.
        os.Plugin_clearLocalNotifications();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(999, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getRequestCode());
    }

    /**
     * Clicks the button with that text, then idles so the click's posted work and any message to
     * the engine are processed.
     */
    private static void press(Dialog dialog, String text) {
        findButton(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /**
     * Searches the view tree depth-first for a Button whose text equals text exactly. Gives null
     * when none matches.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void gdprButtonsEachReachTheEngine() throws Exception {
        // A null title shows no dialog.
        os.Plugin_showGDPR(null, "We use data", "Policy", "https://example.com/privacy", "Agree", "Decline");
        assertNull(ShadowDialog.getLatestDialog());

        os.Plugin_showGDPR("Privacy", "We use data", "Policy", "https://example.com/privacy", "Agree", "Decline");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Showing again while the first dialog is up adds no second one.
        os.Plugin_showGDPR("Privacy", "We use data", "Policy", "https://example.com/privacy", "Agree", "Decline");
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Policy answers 3 and opens the URL with a VIEW intent, leaving the dialog up. Decline
        // answers 2 and Agree answers 1, and each of those closes it.
        press(dialog, "Policy");
        assertEquals(3, lastMessage().getInt("ret"));
        assertTrue(dialog.isShowing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/privacy", opened.getDataString());

        press(dialog, "Decline");
        assertEquals(2, lastMessage().getInt("ret"));
        assertFalse(dialog.isShowing());

        os.Plugin_showGDPR("Privacy", "We use data", "Policy", "https://example.com/privacy", "Agree", "Decline");
        // After Decline, the same dialog instance is shown again.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        press(dialog, "Agree");
        JSONObject agreed = lastMessage();
        assertEquals(1, agreed.getInt("ret"));
        assertEquals(15, agreed.getInt("msg"));
        assertEquals("AndroidOSUtilPlugin@Hippo", agreed.getString("pluginId"));
        assertFalse(dialog.isShowing());
    }
}

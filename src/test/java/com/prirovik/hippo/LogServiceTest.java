/*
 * Tests the log service through the crash-upload plugin, whose config points it at a local
 * CrashUploadServer. Each test loads that plugin together with the OS plugin, calls
 * LogServiceCaller, and then reads what the server received. awaitUpload waits up to a timeout and
 * gives null when nothing arrived, so the tests with short waits prove that no upload happened. A
 * console.log with known text is written before each test so the attachment can be compared
 * exactly.
 */
package com.prirovik.hippo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;

import com.prirovik.hippo.common.LogServiceCaller;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.hockeyapp.stub.CrashUploadServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LogServiceTest extends HippoTestCase {

    private CrashUploadServer server;
    private File logFile;

    @Before
    public void startUploadServer() throws Exception {
        server = new CrashUploadServer();
        // This @Before runs after HippoTestCase's @Before, because JUnit runs superclass methods
        // first, so activity already exists here.
        logFile = write(new File(activity.getFilesDir(), "console.log"), "boot\nboss fight\n");
    }

    @After
    public void stopUploadServer() {
        server.stop();
    }

    private static File write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    private LogServiceCaller loadLog() throws Exception {
        load(hockeyEntry(server.address()), OS);
        return manager.getLogServiceCaller();
    }

    /**
     * The fields the tests check. utcTimeInSeconds 1700000000 reaches the Date line as
     * milliseconds: 1700000000 * 1000 = 1700000000000L.
     */
    private JSONObject report() throws Exception {
        return new JSONObject().put("logFilePath", logFile.getAbsolutePath()).put("reason", "NullPointerException: boss")
                .put("stackTrace", new JSONArray().put("Boss.hit(Boss.java:12)").put("Game.loop(Game.java:40)"))
                .put("gameVersion", "2.3").put("userId", "player-7").put("userContact", "player@example.com")
                .put("utcTimeInSeconds", 1700000000L).put("description", "crashed in the boss fight").put("urgentLevel", 1);
    }

    @Test
    public void errorReportReachesTheServerUnderTheConfigsAppId() throws Exception {
        loadLog().Plugin_sendErrorReport(report().toString());

        // Waits up to 5000 ms for the upload.
        CrashUploadServer.Upload upload = server.awaitUpload(5000);
        assertEquals(HOCKEY_APP_ID, upload.appId);
        assertEquals("boot\nboss fight\n", upload.fields.get("attachment0"));
        assertEquals("console.log", upload.fileNames.get("attachment0"));
        assertEquals("crashed in the boss fight", upload.fields.get("description"));
        // The report's userId and userContact arrive under the form fields userID and contact.
        assertEquals("player-7", upload.fields.get("userID"));
        assertEquals("player@example.com", upload.fields.get("contact"));
        String log = upload.fields.get("log");
        // The log opens with the package, the report's gameVersion and the OS release, one per
        // line.
        assertTrue(log, log.startsWith("Package: com.prirovik.hippo.unity\nVersion: 2.3\nOS: " + Build.VERSION.RELEASE + "\n"));
        // For a four-digit year, SimpleDateFormat prints the full year for the pattern yyy too.
        // The formatting uses the default time zone, as the plugin's does.
        String date = new SimpleDateFormat("dd-MM-yyy HH:mm:ss").format(new Date(1700000000000L));
        assertTrue(log, log.contains("Date: " + date + "\n"));
        // The reason comes first, then each stackTrace element on its own line prefixed with " at
        // ".
        assertTrue(log, log.endsWith("NullPointerException: boss\n at Boss.hit(Boss.java:12)\n at Game.loop(Game.java:40)\n"));
    }

    @Test
    public void reportWithNoGameVersionTakesTheManifestVersion() throws Exception {
        JSONObject report = report();
        report.remove("gameVersion");
        loadLog().Plugin_sendErrorReport(report.toString());

        // Without gameVersion, the Version line takes the app's versionName, 1.0, which appFacts
        // in OSServiceTest also reads as the bundle version.
        assertTrue(server.awaitUpload(5000).fields.get("log").contains("\nVersion: 1.0\n"));
    }

    @Test
    public void sendLogUploadsItsFileAndOnlyAnExistingOne() throws Exception {
        LogServiceCaller log = loadLog();
        // A path with no file behind it is sent first. Only the second call uploads, and the 300
        // ms wait afterwards shows that no second upload followed.
        log.Plugin_sendLog(new File(activity.getFilesDir(), "missing.log").getAbsolutePath());
        log.Plugin_sendLog(logFile.getAbsolutePath());

        CrashUploadServer.Upload upload = server.awaitUpload(5000);
        assertEquals(HOCKEY_APP_ID, upload.appId);
        assertEquals("boot\nboss fight\n", upload.fields.get("attachment0"));
        assertNull(server.awaitUpload(300));
    }

    @Test
    public void unreadableReportSendsNothing() throws Exception {
        // Plain text, not JSON.
        loadLog().Plugin_sendErrorReport("NullPointerException at Boss.hit");
        assertNull(server.awaitUpload(300));
    }

    @Test
    public void entryWithoutAppIdIsNotLoaded() throws Exception {
        load("{\"className\":\"com.prirovik.hockapp.HockeyAppPlugin\",\"id\":\"HockeyApp\",\"services\":[6]}");
        // The entry has no appId, so no plugin is registered for service 6 and the list comes back
        // empty.
        assertEquals("", manager.getPluginList(6));
    }

    @Test
    public void crashLeftByAnEarlierRunIsOfferedForSendingAtInit() throws Exception {
        // A .stacktrace file in the files directory is what the plugin finds when it initialises.
        write(new File(activity.getFilesDir(), "5d1c6b2e-earlier-run.stacktrace"),
                "Package: com.prirovik.hippo.unity\nVersion Code: 1\n\njava.lang.NullPointerException\n\tat Boss.hit(Boss.java:12)\n");
        loadLog();

        AlertDialog dialog = null;
        // The dialog may be posted later than init, so the loop sleeps and idles up to 200 times,
        // about two seconds, until one appears.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(10);
            idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(dialog);
        assertTrue(shadowOf(dialog).getTitle().toString().endsWith("Unexpectedly Quit"));
    }
}

/*
 * Checks the share service under Robolectric. Fake target activities are registered in the shadow
 * package manager and the share and OS plugins are loaded. Each test calls Plugin_share, works the
 * chooser dialog it shows, and reads the intent started and the last message sent back. That
 * message has type 16, ret 1 when an app was reached and 0 otherwise, and the chosen package or a
 * failure text in packageName.
 */
package com.prirovik.hippo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.prirovik.hippo.common.ShareServiceCaller;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class ShareServiceTest extends HippoTestCase {

    private static final String MAIL = "com.example.mail";
    private static final String NOTES = "com.example.notes";
    private static final String TWITTER = "com.twitter.android";
    private static final String FACEBOOK = "com.facebook.katana";

    private ShareServiceCaller share;

    private void addTarget(String packageName, String action, String type, String scheme) throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // The activity name carries the action's hash, so a package gets a separate activity per
        // action.
        ComponentName component = new ComponentName(packageName, packageName + ".Share" + action.hashCode());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        if (type != null) {
            filter.addDataType(type);
        }
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        // Activities are matched for implicit start requests only when their filter has the
        // default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
    }

    @Before
    public void loadSharePlugin() throws Exception {
        // FileProvider caches its roots by authority, and each test has its own files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // All four packages take plain-text sends. MAIL also takes mailto sendto intents, and
        // FACEBOOK is the only one that accepts image types.
        for (String packageName : new String[]{NOTES, MAIL, TWITTER, FACEBOOK}) {
            addTarget(packageName, Intent.ACTION_SEND, "text/plain", null);
        }
        addTarget(MAIL, Intent.ACTION_SENDTO, null, "mailto");
        addTarget(FACEBOOK, Intent.ACTION_SEND, "image/*", null);
        load(SHARE, OS);
        share = manager.getShareServiceCaller();
    }

    /** Picks the target of the package given in the chooser and returns what was sent to it. */
    private Intent pick(String packageName) throws Exception {
        // Items are matched by prefix because each starts with its package name. Clicking one
        // starts that activity, which the shadow activity hands back.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(chooser).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().startsWith(packageName)) {
                shadowOf(chooser).clickOnItem(i);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError(packageName + " is not among " + Arrays.toString(items));
    }

    @Test
    public void textShareListsSocialAppsFirstAndSendsEachTargetItsText() throws Exception {
        String complete = "Level 3\r\nI beat the boss\r\nhttps://example.com/game";
        // Each target gets its own text: FACEBOOK only the link, TWITTER and NOTES the title, text
        // and link joined by CRLF, and MAIL the same without the title.
        String[][] expected = {
                {FACEBOOK, "https://example.com/game"},
                {TWITTER, complete},
                {NOTES, complete},
                {MAIL, "I beat the boss\r\nhttps://example.com/game"}};
        // A fresh share starts each round, so every target is picked from its own chooser.
        for (String[] target : expected) {
            share.Plugin_share("Level 3", "I beat the boss", null, "https://example.com/game", "{\"from\":\"win\"}");
            CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
            // The packages were registered as NOTES, MAIL, TWITTER, FACEBOOK, yet FACEBOOK and
            // TWITTER must head the list.
            assertTrue(items[0].toString().startsWith(FACEBOOK));
            assertTrue(items[1].toString().startsWith(TWITTER));

            Intent sent = pick(target[0]);
            assertEquals(target[0], sent.getComponent().getPackageName());
            assertEquals(target[1], sent.getStringExtra(Intent.EXTRA_TEXT));
            JSONObject done = lastMessage();
            assertEquals(16, done.getInt("msg"));
            assertEquals(1, done.getInt("ret"));
            assertEquals(target[0], done.getString("packageName"));
        }
    }

    @Test
    public void closingTheChooserWithNoPickIsCanceled() throws Exception {
        share.Plugin_share("Level 3", "I beat the boss", "", "", null);
        // Dismissing without a click must still send a message: ret 0 and the text user canceled.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        JSONObject done = lastMessage();
        assertEquals(0, done.getInt("ret"));
        assertEquals("user canceled", done.getString("packageName"));
    }

    private File writeFile(File dir, String name) throws Exception {
        // The bytes need not form a real image, since only the file's length is checked later.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("PNG image bytes".getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void imageUnderExternalFilesGoesAsAFileProviderStream() throws Exception {
        File image = writeFile(activity.getExternalFilesDir(null), "shot.png");
        share.Plugin_share("Level 3", "Look", image.getAbsolutePath(), "https://example.com/game", null);

        // FACEBOOK is picked as the one image target. The image lies under the external files
        // folder, so it must arrive as a content URI of the FileProvider authority with the
        // read-URI-permission flag.
        Intent sent = pick(FACEBOOK);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.prirovik.hippo.unity.fileprovider", stream.getAuthority());
        assertEquals("image/*", sent.getType());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(1, lastMessage().getInt("ret"));

        // Asked for orientation alone, the provider answers one row holding 0. A query with no
        // projection gives the display name and a size equal to the file's length.
        try (Cursor orientation = activity.getContentResolver().query(stream, new String[]{"orientation"}, null, null, null)) {
            assertEquals(1, orientation.getCount());
            orientation.moveToFirst();
            assertEquals(0, orientation.getInt(0));
        }
        try (Cursor file = activity.getContentResolver().query(stream, null, null, null, null)) {
            file.moveToFirst();
            assertEquals("shot.png", file.getString(file.getColumnIndex("_display_name")));
            assertEquals(image.length(), file.getLong(file.getColumnIndex("_size")));
        }
    }

    @Test
    public void imageOutsideTheProviderPathsFails() throws Exception {
        // The cache folder lies outside the provider's paths, so building the content URI throws
        // IllegalArgumentException. The share then fails with ret 0 and the exception named in
        // packageName.
        File image = writeFile(activity.getCacheDir(), "secret.png");
        share.Plugin_share("Level 3", "Look", image.getAbsolutePath(), "", null);

        JSONObject done = lastMessage();
        assertEquals(0, done.getInt("ret"));
        assertTrue(done.getString("packageName"), done.getString("packageName").contains("IllegalArgumentException"));
    }
}

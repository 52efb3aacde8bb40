/*
 * Checks that the started MainActivity is the activity AndroidSystemBridge gives to plugins. It
 * also checks that an intent delivered through onNewIntent is kept on the activity and that, after
 * resume, the OS plugin reports it as the unprocessed URL.
 */
package com.prirovik.hippo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;

import com.prirovik.hippo.common.AndroidSystemBridge;

import org.junit.Test;

public class MainActivityTest extends HippoTestCase {

    @Test
    public void startedActivityReachesPluginsThroughTheBridge() throws Exception {
        assertSame(activity, AndroidSystemBridge.getInstance().getMainActivity());
        load(OS);

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?level=3"));
        controller.pause().newIntent(view).resume();

        assertSame(view, activity.getIntent());
        assertEquals("game://open?level=3", manager.getOSServiceCaller().Plugin_getUnprocessedURLRequest());
    }
}

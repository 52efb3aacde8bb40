/*
 * Receives a broadcast carrying a "referrer" string extra and, when it is non-empty, saves it
 * under "InstallReferrer" in the private "LocalStorage" preferences, where
 * OSUtilPlugin.getInstallReferrer reads it back.
 */
package com.prirovik.hippo.osutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {
    public InstallReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");

        Log.e("zqj","scheme referrer:" + referrer);

        if(referrer != null && referrer.length() > 0) {
            Log.e("zqj", "scheme referrer:" + referrer);
            SharedPreferences sharedPreferences = context.getSharedPreferences("LocalStorage", Context.MODE_PRIVATE);
            SharedPreferences.Editor cmd = sharedPreferences.edit();
            cmd.putString("InstallReferrer", referrer);
            // commit writes synchronously, so the value is stored before onReceive returns.
            cmd.commit();
        }

    }
}

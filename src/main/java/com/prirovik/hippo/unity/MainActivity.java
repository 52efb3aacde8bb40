package com.prirovik.hippo.unity;

import android.content.Intent;
import android.os.Bundle;

import com.prirovik.hippo.common.AndroidSystemBridge;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: hands its lifecycle to AndroidSystemBridge, which passes it on to plugins.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidSystemBridge.getInstance().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSystemBridge.getInstance().onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AndroidSystemBridge.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps the intent that brought the game back (a notification tap, a VIEW URL), so that the
     * plugins read it on resume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}

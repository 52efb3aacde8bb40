/*
 * Process-wide relay of main-activity lifecycle events to registered IActivityListener objects. An
 * eagerly created singleton keeps the activity and bundle passed to onCreate, and onCreate,
 * onActivityResult and onResume each forward to the listeners in registration order, skipping null
 * entries.
 */
package com.prirovik.hippo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class AndroidSystemBridge
{
    private static AndroidSystemBridge _instance = new AndroidSystemBridge();

    private Activity _mainActivity;
    private Bundle _createBundle;
    /**
     * Listeners in registration order; addListener keeps each instance at most once.
     */
    private ArrayList<IActivityListener> _allListener = new ArrayList<IActivityListener>();

    public static AndroidSystemBridge getInstance() {
        return _instance;
    }

    public Activity getMainActivity() {
        return _mainActivity;
    }

    public Bundle getCreateBundle() {
        return _createBundle;
    }

    public void onCreate(Activity activity, Bundle data) {
        // Listeners are notified before the activity and bundle are stored, so during their
        // onCreate getMainActivity still returns the previous activity, or null on the first call;
        // the argument carries the new one.
        for (int i = 0; i < _allListener.size(); i++) {
            IActivityListener listener = _allListener.get(i);
            if (listener != null) {
                listener.onCreate(activity);
            }
        }
        _mainActivity = activity;
        _createBundle = data;
    }

    public void addListener(IActivityListener listener) {
        // Duplicates are detected by identity, not equals, so two distinct but equal listeners are
        // both kept.
        for (IActivityListener ls : _allListener) {
            if (ls == listener) {
                return;
            }
        }
        _allListener.add(listener);
    }

    public void removeListener(IActivityListener listener) {
        // Removes only the first identical entry, which suffices because addListener never inserts
        // the same instance twice.
        for (int i = 0; i < _allListener.size(); i++) {
            if (_allListener.get(i) == listener) {
                _allListener.remove(i);
                break;
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < _allListener.size(); i++) {
            IActivityListener listener = _allListener.get(i);
            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onResume() {
        for (int i = 0; i < _allListener.size(); i++) {
            IActivityListener listener = _allListener.get(i);
            if (listener != null) {
                listener.onResume();
            }
        }
    }

    /**
     * Private so that the static _instance is the only instance.
     */
    private AndroidSystemBridge() {

    }
}

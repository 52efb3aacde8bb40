/*
 * Callbacks for following an activity's create, pause and resume, and results from activities it
 * started.
 */
package com.prirovik.hippo.common;

import android.content.Context;
import android.content.Intent;

public interface IActivityListener {
    public void onCreate(Context context);
    public void onPause();
    public void onResume();
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}

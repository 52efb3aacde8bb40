/*
 * Stand-in for material-dialogs' GravityEnum (the served library needs support libraries that no
 * registry here serves): where a dialog's title lines up.
 */
package com.afollestad.materialdialogs;

import android.view.Gravity;

public enum GravityEnum {
    START(Gravity.START),
    CENTER(Gravity.CENTER_HORIZONTAL),
    END(Gravity.END);

    private final int mGravity;

    GravityEnum(int gravity) {
        mGravity = gravity;
    }

    public int getGravityInt() {
        return mGravity;
    }
}

/*
 * Stand-in for material-dialogs' DialogAction (the served library needs support libraries that no
 * registry here serves): which of a dialog's buttons was pressed.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}

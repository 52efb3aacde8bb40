/*
 * Stand-in for the IntentShare library's listener (not served by any registry here): told which
 * package the content went to, or that the user closed the list with no pick.
 */
package fr.tvbarthel.intentshare;

public interface IntentShareListener {
    void onCompleted(String packageName);

    void onCanceled();
}

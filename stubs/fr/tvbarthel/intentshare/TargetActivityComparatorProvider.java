/*
 * Stand-in for the IntentShare library's comparator provider (not served by any registry here):
 * gives the order in which the share targets are listed.
 */
package fr.tvbarthel.intentshare;

import android.content.pm.ResolveInfo;

import java.util.Comparator;

public interface TargetActivityComparatorProvider {
    Comparator<ResolveInfo> provideComparator();
}

/*
 * Ranks each share target by the package of its activity: its index in SOCIAL_PACKAGES, or
 * SOCIAL_PACKAGES.size() for any package not listed. The comparator orders targets by that rank.
 */
package com.prirovik.hippo.share;

import android.content.pm.ResolveInfo;

import fr.tvbarthel.intentshare.TargetActivityComparatorProvider;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists social apps first, in the order of SOCIAL_PACKAGES, and the other targets after them in the
 * order they came.
 */
public class SocialTargetActivityComparatorProvider implements TargetActivityComparatorProvider {

    private static final List<String> SOCIAL_PACKAGES = Arrays.asList(
            "com.facebook.katana",
            "com.twitter.android",
            "com.whatsapp",
            "com.facebook.orca",
            "com.instagram.android");

    @Override
    public Comparator<ResolveInfo> provideComparator() {
        return new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo left, ResolveInfo right) {
                // Subtraction cannot overflow because ranks run only from 0 to 5. For example, a
                // listed package at index 1 against an unlisted one gives 1 - 5 = -4, so the
                // listed one sorts first. Two unlisted targets compare equal.
                return rank(left) - rank(right);
            }
        };
    }

    private static int rank(ResolveInfo info) {
        int index = SOCIAL_PACKAGES.indexOf(info.activityInfo.packageName);
        return index < 0 ? SOCIAL_PACKAGES.size() : index;
    }
}

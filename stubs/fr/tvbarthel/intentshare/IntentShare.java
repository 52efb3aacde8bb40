/*
 * Stand-in for the IntentShare library (not served by any registry here): lists the activities that
 * take ACTION_SEND for the content, lets the user pick one and sends each target the text meant for
 * it (mail apps the subject and body, Twitter its body, Facebook the link, the rest the text).
 */
package fr.tvbarthel.intentshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IntentShare {
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Context mContext;
    private String mText;
    private String mMailSubject;
    private String mMailBody;
    private String mTwitterBody;
    private Uri mFacebookBody;
    private Uri mImage;
    private TargetActivityComparatorProvider mComparatorProvider;
    private IntentShareListener mListener;

    private IntentShare(Context context) {
        mContext = context;
    }

    public static IntentShare with(Context context) {
        return new IntentShare(context);
    }

    public IntentShare text(String text) {
        mText = text;
        return this;
    }

    public IntentShare mailSubject(String subject) {
        mMailSubject = subject;
        return this;
    }

    public IntentShare mailBody(String body) {
        mMailBody = body;
        return this;
    }

    public IntentShare twitterBody(String body) {
        mTwitterBody = body;
        return this;
    }

    public IntentShare facebookBody(Uri link) {
        mFacebookBody = link;
        return this;
    }

    public IntentShare image(Uri image) {
        mImage = image;
        return this;
    }

    public IntentShare comparatorProvider(TargetActivityComparatorProvider provider) {
        mComparatorProvider = provider;
        return this;
    }

    public IntentShare listener(IntentShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Shows the list of targets; the pick, or closing the list without one, reaches the listener.
     */
    public void deliver() {
        PackageManager pm = mContext.getPackageManager();
        final List<ResolveInfo> targets = new ArrayList<ResolveInfo>(pm.queryIntentActivities(newSendIntent(), 0));
        if (mComparatorProvider != null) {
            Collections.sort(targets, mComparatorProvider.provideComparator());
        }
        final Set<String> mailPackages = new HashSet<String>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), 0)) {
            mailPackages.add(info.activityInfo.packageName);
        }
        CharSequence[] labels = new CharSequence[targets.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = targets.get(i).loadLabel(pm);
        }

        final boolean[] picked = {false};
        // This stub lists the share targets in a plain AlertDialog, whereas the IntentShare
        // library opens its own chooser activity to show them.
        new AlertDialog.Builder(mContext)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picked[0] = true;
                        ActivityInfo target = targets.get(which).activityInfo;
                        Intent send = newSendIntent();
                        send.setClassName(target.packageName, target.name);
                        if (mailPackages.contains(target.packageName)) {
                            send.putExtra(Intent.EXTRA_SUBJECT, mMailSubject);
                            send.putExtra(Intent.EXTRA_TEXT, mMailBody);
                        } else {
                            send.putExtra(Intent.EXTRA_TEXT, bodyFor(target.packageName));
                        }
                        mContext.startActivity(send);
                        mListener.onCompleted(target.packageName);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!picked[0]) {
                            mListener.onCanceled();
                        }
                    }
                })
                .show();
    }

    private Intent newSendIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (mImage != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, mImage);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        return intent;
    }

    private String bodyFor(String packageName) {
        if (packageName.equals(TWITTER_PACKAGE) && mTwitterBody != null) {
            return mTwitterBody;
        }
        if (packageName.equals(FACEBOOK_PACKAGE) && mFacebookBody != null) {
            return mFacebookBody.toString();
        }
        return mText;
    }
}

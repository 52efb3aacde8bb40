/*
 * Turns an alarm broadcast scheduled by OSUtilPlugin.scheduleLocalNotification into a posted
 * notification. It reads the text, title, id and sound extras, builds an auto-cancelling
 * notification on the "GAME" channel, and attaches a tap intent that reopens the main activity
 * with the id under "ID_NOTIFICATION_LOCAL". The badge number serves as the notification id and as
 * the tap intent's request code.
 */
package com.prirovik.hippo.osutil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.prirovik.hippo.common.Util;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "LocalNotificationReceiver";

    public LocalNotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String alertText = intent.getStringExtra("alertText");
        String alertAction = intent.getStringExtra("alertAction");
        // A missing badgeNumber yields -1, which skips posting below.
        int badgeNumber = intent.getIntExtra("badgeNumber", -1);
        String alertSound = intent.getStringExtra("alertSound");

        String packageName = context.getPackageName();

        Util.log("LocalNotificationReceiver.onReceive ----> received local notification for package ", packageName);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context,"GAME")
                        .setSmallIcon(context.getResources().getIdentifier("notification_icon", "drawable", packageName))
                        .setContentTitle(alertAction)
                        .setContentText(alertText)
                        .setAutoCancel(true)
                ;

        if(alertSound != null && !alertSound.isEmpty())
        {
            // The sound name is resolved to a raw resource id and built into an android.resource
            // URI; vibration stays default, but the default sound is left out so the custom one
            // plays.
            Uri soundUri = Uri.parse("android.resource://" + packageName + "/" + context.getResources().getIdentifier(alertSound,"raw", packageName));
            builder.setSound(soundUri);
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        else
        {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }



        Intent resultIntent = new Intent();
        resultIntent.setClassName(packageName, "com.prirovik.hippo.unity.MainActivity");
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("ID_NOTIFICATION_LOCAL", badgeNumber);
        // Using badgeNumber as the request code keeps tap intents for different ids apart;
        // FLAG_UPDATE_CURRENT refreshes the extras of one with the same id.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, badgeNumber, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only non-negative ids are posted, and a repeated id replaces the earlier notification.
        if(badgeNumber >= 0)
            manager.notify(badgeNumber, notification);

        Util.log("LocalNotificationReceiver.onReceive ---->  End.");
    }
}

/*
 * Plugin contract for device and OS queries: versions, device model and ID, boot time, install
 * referrer, locale, RAM, network status and the last log path. It also covers local notifications,
 * checking whether an app is installed, and a GDPR dialog that receives the PluginManager along
 * with its texts.
 */
package com.prirovik.hippo.common;

import com.prirovik.hippo.struct.PARAMNotificationList;
import com.prirovik.hippo.struct.RETLocaleInfo;

public interface IOSService extends IPlugin {
    String getUnprocessedURLRequest();

    String getBundleVersion();
    String getBuildVersion();
    String getOSVersion();
    String getDeviceModel();
    String getDeviceId();
    long getSystemBootTime();
    String getInstallReferrer();

    void clearLocalNotifications();
    void scheduleLocalNotifications(PARAMNotificationList list);
    boolean isAppInstalled(String packageName);
    int  getNetworkStatus();

    void showGDPR(
            final PluginManager pluginManager,
            final String id,
            final String title,
            final String detail,
            final String confirmText,
            final String cancelText,
            final String linkText);

    RETLocaleInfo getLocale();

    long getTotalRAMInBytes();

    String getLastLogPath(); //get the last log file's path
}

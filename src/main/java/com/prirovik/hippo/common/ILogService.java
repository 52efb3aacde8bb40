/*
 * Plugin contract that receives a log file or an error report to send.
 */
package com.prirovik.hippo.common;

import com.prirovik.hippo.struct.PARAMErrorReport;

import java.io.File;

public interface ILogService extends IPlugin {
    public void sendLog(File logFile);
    public void sendErrorReport(PARAMErrorReport errorReport);
}

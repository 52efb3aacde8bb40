/*
 * Forwards log uploads and error reports to log-service plugins (ID 6) through walkPlugins. Both
 * methods catch exceptions from parsing and the walk and only log them, and both warn when the
 * walk reports zero.
 */
package com.prirovik.hippo.common;

import android.util.Log;

import com.prirovik.hippo.struct.PARAMErrorReport;

import java.io.File;

import org.json.JSONObject;

public class LogServiceCaller extends BaseServiceCaller {
    public LogServiceCaller(PluginManager manager) {
        super(manager, Constants.kLogService);
    }

    public void Plugin_sendLog(String logFile) {
        Util.log("Plugin_sendLog");
        try {
            final File file = new File(logFile);
            // A missing file ends the call before any plugin is visited, with a log entry rather
            // than a warning.
            if (!file.exists()) {
                Util.log("Plugin_sendLog ----> log file not exists at " + logFile);
                return;
            }
            
            int result = this.walkPlugins(new PluginManager.IPluginWalker<ILogService>() {
                @Override
                public boolean visit(ILogService logService) {
                    // Each visited plugin receives the same File object.
                    logService.sendLog(file);
                    return false;
                }
            });

            if (result == 0) {
                Util.warning("Plugin_sendLog called, but no plugin for this!");
            }

        } catch(Exception e) {
            Util.warning("Plugin_getUserInfo called, but exception happened:", e.getMessage());
            e.printStackTrace();
        }
    }

    public void Plugin_sendErrorReport(String errReport) {
        Util.log("Plugin_sendErrorReport");
        // Starts at 0 so that a parse or walk failure also falls through to the no-plugin warning
        // below. For input 'not json' the JSONObject constructor throws and the walk never runs,
        // so both the exception and the no-plugin warning are logged.
        int result = 0;

        try {
            // The report is parsed and decoded once, before the walk, so every visited plugin gets
            // the same PARAMErrorReport.
            final PARAMErrorReport param = PARAMErrorReport.decode(new JSONObject(errReport));

            result = this.walkPlugins(new PluginManager.IPluginWalker<ILogService>() {
                @Override
                public boolean visit(ILogService logService) {
                    logService.sendErrorReport(param);
                    return false;
                }
            });

        } catch (Exception e) {
            Util.warning("Plugin_sendErrorReport, but exception happened:" + Log.getStackTraceString(e));
        }

        if (result == 0) {
            Util.warning("Plugin_sendErrorReport called, but no plugin for this!");
        }
    }
}

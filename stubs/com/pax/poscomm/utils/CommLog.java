// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poscomm.utils;

import android.util.Log;

import com.pax.poscore.LogSetting;

public final class CommLog {
    private static LogSetting setting;

    private CommLog() {
    }

    public static void setLogSetting(LogSetting logSetting) {
        setting = logSetting;
    }

    /** Logs a verbose line when logging is enabled. */
    public static void v(String message) {
        if (setting != null && setting.isEnable()) {
            Log.v(setting.getFileName(), message);
        }
    }
}

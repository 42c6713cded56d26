// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poscore;

public class LogSetting {
    public enum LogLevel { DEBUG }

    private boolean enable;
    private LogLevel level;
    private int days;
    private String fileName = "POSLog";
    private String filePath = "";

    public boolean isEnable() { return enable; }
    public void setEnable(boolean enable) { this.enable = enable; }
    public void setLevel(LogLevel level) { this.level = level; }
    public void setDays(int days) { this.days = days; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
}

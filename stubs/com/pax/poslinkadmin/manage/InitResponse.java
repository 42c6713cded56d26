// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinkadmin.manage;

public final class InitResponse {
    private String responseCode = "";
    private String responseMessage = "";
    private String sn = "";
    private String modelName = "";
    private String appName = "";
    private String appVersion = "";

    public String responseCode() { return responseCode; }
    public String responseMessage() { return responseMessage; }
    public String sn() { return sn; }
    public String modelName() { return modelName; }
    public String appName() { return appName; }
    public String appVersion() { return appVersion; }

    @Override
    public String toString() {
        return "InitResponse{" + responseCode + " " + responseMessage + " sn=" + sn + "}";
    }
}

package com.fensaren.data.pay.pax_si.model;

/**
 * The app's copies of the terminal's manage answers. PaxTerminalManager fills them through
 * EnumTypeAdapter.convert, so the field names follow the POSLink responses (InitResponse,
 * ResetScreenResponse).
 */
public class POSLinkManage {

  public static final class ManageInitResponse {
    private String responseCode;
    private String responseMessage;
    private String sn;
    private String modelName;
    private String appName;
    private String appVersion;

    public String getResponseCode() { return responseCode; }
    public String getResponseMessage() { return responseMessage; }
    public String getSn() { return sn; }
    public String getModelName() { return modelName; }
    public String getAppName() { return appName; }
    public String getAppVersion() { return appVersion; }
  }

  public static final class ManageResetResponse {
    private String responseCode;
    private String responseMessage;

    public String getResponseCode() { return responseCode; }
    public String getResponseMessage() { return responseMessage; }
  }
}

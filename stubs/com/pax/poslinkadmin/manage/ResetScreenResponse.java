// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinkadmin.manage;

public final class ResetScreenResponse {
    private String responseCode = "";
    private String responseMessage = "";

    public String responseCode() { return responseCode; }
    public String responseMessage() { return responseMessage; }

    @Override
    public String toString() {
        return "ResetScreenResponse{" + responseCode + " " + responseMessage + "}";
    }
}

// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinksemiintegration.util;

public final class TraceResponse {
    private String ecrReferenceNumber = "";
    private String globalUid = "";
    private String sn = "";
    private String timeStamp = "";

    public String ecrReferenceNumber() { return ecrReferenceNumber; }
    public String globalUid() { return globalUid; }
    public String sn() { return sn; }
    public String timeStamp() { return timeStamp; }
}

// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poscore.commsetting;

public class TcpSetting extends NetSetting {
    public TcpSetting(String ip, String port, int timeout) {
        super(ip, port, timeout);
    }
}

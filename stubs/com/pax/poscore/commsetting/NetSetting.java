// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poscore.commsetting;

import java.util.Objects;

/** A terminal on the network at ip:port; timeout in milliseconds. */
public abstract class NetSetting extends CommunicationSetting {
    private final String ip;
    private final String port;
    private final int timeout;

    protected NetSetting(String ip, String port, int timeout) {
        this.ip = ip;
        this.port = port;
        this.timeout = timeout;
    }

    public String getIp() { return ip; }
    public String getPort() { return port; }
    public int getTimeout() { return timeout; }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        NetSetting other = (NetSetting) o;
        return timeout == other.timeout && Objects.equals(ip, other.ip) && Objects.equals(port, other.port);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), ip, port, timeout);
    }
}

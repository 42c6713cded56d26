// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poscore.commsetting;

/** The terminal's payment service on the same device (a PAX Android terminal); none runs here. */
public class AidlSetting extends CommunicationSetting {
    @Override
    public boolean equals(Object o) {
        return o instanceof AidlSetting;
    }

    @Override
    public int hashCode() {
        return AidlSetting.class.hashCode();
    }
}

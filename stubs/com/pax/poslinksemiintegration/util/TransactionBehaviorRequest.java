// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinksemiintegration.util;

public final class TransactionBehaviorRequest {
    private String forceDuplicate = "";

    /** "1" lets the terminal accept a sale that repeats an earlier one. */
    public void setForceDuplicate(String forceDuplicate) { this.forceDuplicate = forceDuplicate; }
}

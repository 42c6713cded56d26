// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinkadmin.util;

/** Amounts in minor units, as text. */
public final class AmountRequest {
    private String transactionAmount = "";
    private String tipAmount = "";

    public void setTransactionAmount(String transactionAmount) { this.transactionAmount = transactionAmount; }
    public void setTipAmount(String tipAmount) { this.tipAmount = tipAmount; }
}

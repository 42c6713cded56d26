// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinksemiintegration.util;

/** A card keyed in by hand instead of read by the terminal. */
public final class AccountRequest {
    private String account = "";
    private String cardExpireDate = "";
    private String cvvCode = "";

    public void setAccount(String account) { this.account = account; }
    public void setCardExpireDate(String cardExpireDate) { this.cardExpireDate = cardExpireDate; }
    public void setCvvCode(String cvvCode) { this.cvvCode = cvvCode; }
}

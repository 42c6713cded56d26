// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinksemiintegration.report;

import com.pax.poslinkadmin.constant.EdcType;
import com.pax.poslinkadmin.constant.TransactionType;

/** Asks the terminal for a transaction it keeps locally, by ECR reference number. */
public final class LocalDetailReportRequest {
    private EdcType edcType;
    private TransactionType transactionType;
    private String ecrReferenceNumber = "";

    public void setEdcType(EdcType edcType) { this.edcType = edcType; }
    public void setTransactionType(TransactionType transactionType) { this.transactionType = transactionType; }
    public void setEcrReferenceNumber(String ecrReferenceNumber) { this.ecrReferenceNumber = ecrReferenceNumber; }
}

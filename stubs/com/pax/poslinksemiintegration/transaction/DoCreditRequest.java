// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinksemiintegration.transaction;

import com.pax.poslinkadmin.constant.TransactionType;
import com.pax.poslinkadmin.util.AmountRequest;
import com.pax.poslinksemiintegration.util.AccountRequest;
import com.pax.poslinksemiintegration.util.AvsRequest;
import com.pax.poslinksemiintegration.util.TraceRequest;
import com.pax.poslinksemiintegration.util.TransactionBehaviorRequest;

public final class DoCreditRequest {
    private TransactionType transactionType;
    private AmountRequest amountInformation;
    private TraceRequest traceInformation;
    private TransactionBehaviorRequest transactionBehavior;
    private AccountRequest accountInformation;
    private AvsRequest avsInformation;

    public void setTransactionType(TransactionType transactionType) { this.transactionType = transactionType; }
    public void setAmountInformation(AmountRequest amountInformation) { this.amountInformation = amountInformation; }
    public void setTraceInformation(TraceRequest traceInformation) { this.traceInformation = traceInformation; }
    public void setTransactionBehavior(TransactionBehaviorRequest transactionBehavior) { this.transactionBehavior = transactionBehavior; }
    public void setAccountInformation(AccountRequest accountInformation) { this.accountInformation = accountInformation; }
    public void setAvsInformation(AvsRequest avsInformation) { this.avsInformation = avsInformation; }
}

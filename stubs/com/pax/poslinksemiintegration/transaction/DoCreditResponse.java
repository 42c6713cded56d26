// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinksemiintegration.transaction;

import com.pax.poslinkadmin.constant.EdcType;
import com.pax.poslinksemiintegration.util.AccountResponse;
import com.pax.poslinksemiintegration.util.AmountResponse;
import com.pax.poslinksemiintegration.util.HostInformationResponse;
import com.pax.poslinksemiintegration.util.TraceResponse;

public final class DoCreditResponse {
    private String responseCode = "";
    private String responseMessage = "";
    private EdcType edcType;
    private AccountResponse accountInformation = new AccountResponse();
    private AmountResponse amountInformation = new AmountResponse();
    private HostInformationResponse hostInformation = new HostInformationResponse();
    private TraceResponse traceInformation = new TraceResponse();

    public String responseCode() { return responseCode; }
    public String responseMessage() { return responseMessage; }
    public EdcType edcType() { return edcType; }
    public AccountResponse accountInformation() { return accountInformation; }
    public AmountResponse amountInformation() { return amountInformation; }
    public HostInformationResponse hostInformation() { return hostInformation; }
    public TraceResponse traceInformation() { return traceInformation; }
}

/*
 * Holds the host's reply for one transaction: eighteen String fields starting as "" plus one
 * nested AdditionalResponseData for the extra values. The no-argument constructor keeps those
 * defaults, including a fresh empty AdditionalResponseData, while the all-arguments constructor
 * replaces everything with the given arguments. Accessors return the stored references, so
 * additionalResponseData() hands back the same nested object each time rather than a copy. Seven
 * fields carry @ExtDataName keys, the nested one under ADDLRSPDATA.
 */
package com.pax.poslinksemiintegration.util;

import com.pax.poslinkadmin.internal.annotation.ExtDataName;

public final class HostInformationResponse {
    private String hostResponseCode = "";
    private String hostResponseMessage = "";
    private String authorizationCode = "";
    private String hostReferenceNumber = "";
    private String batchNumber = "";
    private String gatewayTransactionId = "";
    private String hostDetailedMessage = "";
    private String transactionIntegrityClass = "";
    private String retrievalReferenceNumber = "";
    private String issuerResponseCode = "";
    private String paymentAccountReferenceId = "";
    private String controlNumber = "";
    /**
     * The annotation keys are literals, so renaming hostEchoData or the printLine fields does not
     * change the keys they carry.
     */
    @ExtDataName("HOSTECHODATA")
    private String hostEchoData = "";
    /**
     * The five print lines are separate fields rather than a list; any line the caller does not
     * set stays "" on a default-built instance.
     */
    @ExtDataName("PRINTLINE1")
    private String printLine1 = "";
    @ExtDataName("PRINTLINE2")
    private String printLine2 = "";
    @ExtDataName("PRINTLINE3")
    private String printLine3 = "";
    @ExtDataName("PRINTLINE4")
    private String printLine4 = "";
    @ExtDataName("PRINTLINE5")
    private String printLine5 = "";
    /**
     * Starts as a new empty instance, so on a default-built object additionalResponseData().aci()
     * gives "" with no null check needed; the all-arguments constructor can still store null here.
     */
    @ExtDataName("ADDLRSPDATA")
    private AdditionalResponseData additionalResponseData = new AdditionalResponseData();

    public HostInformationResponse() {
        /* do-nothing */
    }

    /**
     * Returns the held instance itself; since AdditionalResponseData offers only accessors,
     * reading through it cannot change this response.
     */
    @SuppressWarnings("all")
    public AdditionalResponseData additionalResponseData() {
        return this.additionalResponseData;
    }

    @SuppressWarnings("all")
    public String authorizationCode() {
        return this.authorizationCode;
    }

    @SuppressWarnings("all")
    public String batchNumber() {
        return this.batchNumber;
    }

    @SuppressWarnings("all")
    public String controlNumber() {
        return this.controlNumber;
    }

    @SuppressWarnings("all")
    public String gatewayTransactionId() {
        return this.gatewayTransactionId;
    }

    @SuppressWarnings("all")
    public String hostDetailedMessage() {
        return this.hostDetailedMessage;
    }

    @SuppressWarnings("all")
    public String hostEchoData() {
        return this.hostEchoData;
    }

    @SuppressWarnings("all")
    public String hostReferenceNumber() {
        return this.hostReferenceNumber;
    }

    @SuppressWarnings("all")
    public String hostResponseCode() {
        return this.hostResponseCode;
    }

    @SuppressWarnings("all")
    public String hostResponseMessage() {
        return this.hostResponseMessage;
    }

    @SuppressWarnings("all")
    public String issuerResponseCode() {
        return this.issuerResponseCode;
    }

    @SuppressWarnings("all")
    public String paymentAccountReferenceId() {
        return this.paymentAccountReferenceId;
    }

    @SuppressWarnings("all")
    public String printLine1() {
        return this.printLine1;
    }

    @SuppressWarnings("all")
    public String printLine2() {
        return this.printLine2;
    }

    @SuppressWarnings("all")
    public String printLine3() {
        return this.printLine3;
    }

    @SuppressWarnings("all")
    public String printLine4() {
        return this.printLine4;
    }

    @SuppressWarnings("all")
    public String printLine5() {
        return this.printLine5;
    }

    @SuppressWarnings("all")
    public String retrievalReferenceNumber() {
        return this.retrievalReferenceNumber;
    }

    @SuppressWarnings("all")
    public String transactionIntegrityClass() {
        return this.transactionIntegrityClass;
    }

    /**
     * The eighteen String parameters come first, in declaration order, and the nested object comes
     * last; swapping two String arguments, for example hostResponseCode and hostResponseMessage,
     * compiles and stores each under the other field.
     */
    @SuppressWarnings("all")
    public HostInformationResponse(final String hostResponseCode, final String hostResponseMessage,
                                   final String authorizationCode, final String hostReferenceNumber,
                                   final String batchNumber, final String gatewayTransactionId,
                                   final String hostDetailedMessage, final String transactionIntegrityClass,
                                   final String retrievalReferenceNumber, final String issuerResponseCode,
                                   final String paymentAccountReferenceId, final String controlNumber,
                                   final String hostEchoData, final String printLine1, final String printLine2,
                                   final String printLine3, final String printLine4, final String printLine5,
                                   final AdditionalResponseData additionalResponseData) {
        this.hostResponseCode = hostResponseCode;
        this.hostResponseMessage = hostResponseMessage;
        this.authorizationCode = authorizationCode;
        this.hostReferenceNumber = hostReferenceNumber;
        this.batchNumber = batchNumber;
        this.gatewayTransactionId = gatewayTransactionId;
        this.hostDetailedMessage = hostDetailedMessage;
        this.transactionIntegrityClass = transactionIntegrityClass;
        this.retrievalReferenceNumber = retrievalReferenceNumber;
        this.issuerResponseCode = issuerResponseCode;
        this.paymentAccountReferenceId = paymentAccountReferenceId;
        this.controlNumber = controlNumber;
        this.hostEchoData = hostEchoData;
        this.printLine1 = printLine1;
        this.printLine2 = printLine2;
        this.printLine3 = printLine3;
        this.printLine4 = printLine4;
        this.printLine5 = printLine5;
        // Replaces the default empty instance with the argument as passed; if that argument is
        // null, additionalResponseData() returns null and a chained call such as
        // additionalResponseData().aci() throws NullPointerException.
        this.additionalResponseData = additionalResponseData;
    }
}

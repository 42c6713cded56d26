/*
 * Holds the amounts and balances returned for one transaction, all as Strings that start as "".
 * Values stay as text and are never parsed, compared or summed here, so this class does no
 * arithmetic on, for example, approvedAmount against amountDue. The no-argument constructor keeps
 * the empty defaults, and the all-arguments constructor replaces them in declaration order. The
 * last two fields also carry @ExtDataName keys.
 */
package com.pax.poslinksemiintegration.util;

import com.pax.poslinkadmin.internal.annotation.ExtDataName;

public final class AmountResponse {
    /**
     * Requested and approved figures sit in separate fields, such as tipAmount and
     * approvedTipAmount, so each accessor returns its own value and setting one never touches the
     * other.
     */
    private String approvedAmount = "";
    private String amountDue = "";
    private String tipAmount = "";
    private String cashBackAmount = "";
    private String merchantFee = "";
    private String taxAmount = "";
    private String balance1 = "";
    private String balance2 = "";
    private String serviceFee = "";
    private String transactionRemainingAmount = "";
    private String approvedTipAmount = "";
    private String approvedCashBackAmount = "";
    private String approvedMerchantFee = "";
    private String approvedTaxAmount = "";
    /**
     * balance3 is declared after the approved fields rather than next to balance1 and balance2,
     * and the constructor expects it in that same later position.
     */
    private String balance3 = "";
    /**
     * The keys DISAMT and ORIGTIP are literals that differ from the field names; renaming either
     * field leaves its key as it is.
     */
    @ExtDataName("DISAMT")
    private String discountAmount = "";
    @ExtDataName("ORIGTIP")
    private String originalTipAmount = "";

    public AmountResponse() {
        /* do-nothing */
    }

    @SuppressWarnings("all")
    public String amountDue() {
        return this.amountDue;
    }

    @SuppressWarnings("all")
    public String approvedAmount() {
        return this.approvedAmount;
    }

    @SuppressWarnings("all")
    public String approvedCashBackAmount() {
        return this.approvedCashBackAmount;
    }

    @SuppressWarnings("all")
    public String approvedMerchantFee() {
        return this.approvedMerchantFee;
    }

    @SuppressWarnings("all")
    public String approvedTaxAmount() {
        return this.approvedTaxAmount;
    }

    @SuppressWarnings("all")
    public String approvedTipAmount() {
        return this.approvedTipAmount;
    }

    @SuppressWarnings("all")
    public String balance1() {
        return this.balance1;
    }

    @SuppressWarnings("all")
    public String balance2() {
        return this.balance2;
    }

    @SuppressWarnings("all")
    public String balance3() {
        return this.balance3;
    }

    @SuppressWarnings("all")
    public String cashBackAmount() {
        return this.cashBackAmount;
    }

    @SuppressWarnings("all")
    public String discountAmount() {
        return this.discountAmount;
    }

    @SuppressWarnings("all")
    public String merchantFee() {
        return this.merchantFee;
    }

    @SuppressWarnings("all")
    public String originalTipAmount() {
        return this.originalTipAmount;
    }

    @SuppressWarnings("all")
    public String serviceFee() {
        return this.serviceFee;
    }

    @SuppressWarnings("all")
    public String taxAmount() {
        return this.taxAmount;
    }

    @SuppressWarnings("all")
    public String tipAmount() {
        return this.tipAmount;
    }

    @SuppressWarnings("all")
    public String transactionRemainingAmount() {
        return this.transactionRemainingAmount;
    }

    /**
     * Takes seventeen String parameters in declaration order; swapping two of them, for example
     * tipAmount and cashBackAmount, compiles and silently stores each under the other field.
     */
    @SuppressWarnings("all")
    public AmountResponse(final String approvedAmount, final String amountDue, final String tipAmount,
                          final String cashBackAmount, final String merchantFee, final String taxAmount,
                          final String balance1, final String balance2, final String serviceFee,
                          final String transactionRemainingAmount, final String approvedTipAmount,
                          final String approvedCashBackAmount, final String approvedMerchantFee,
                          final String approvedTaxAmount, final String balance3, final String discountAmount,
                          final String originalTipAmount) {
        // No null check or number check is done: an empty or non-numeric string is stored as
        // given, and null replaces the "" default.
        this.approvedAmount = approvedAmount;
        this.amountDue = amountDue;
        this.tipAmount = tipAmount;
        this.cashBackAmount = cashBackAmount;
        this.merchantFee = merchantFee;
        this.taxAmount = taxAmount;
        this.balance1 = balance1;
        this.balance2 = balance2;
        this.serviceFee = serviceFee;
        this.transactionRemainingAmount = transactionRemainingAmount;
        this.approvedTipAmount = approvedTipAmount;
        this.approvedCashBackAmount = approvedCashBackAmount;
        this.approvedMerchantFee = approvedMerchantFee;
        this.approvedTaxAmount = approvedTaxAmount;
        this.balance3 = balance3;
        this.discountAmount = discountAmount;
        this.originalTipAmount = originalTipAmount;
    }
}

/*
 * Holds the mode, transaction type and secure type together with the order number and installment
 * values. The three typed fields start as null and the three Strings as ""; the all-arguments
 * constructor overwrites all six with whatever is passed.
 */
package com.pax.poslinksemiintegration.util;

import com.pax.poslinksemiintegration.constant.MotoECommerceMode;
import com.pax.poslinksemiintegration.constant.MotoECommerceSecureType;
import com.pax.poslinksemiintegration.constant.MotoECommerceTransactionType;

public final class MotoECommerceResponse {
    private MotoECommerceMode mode;
    private MotoECommerceTransactionType transactionType;
    private MotoECommerceSecureType secureType;
    private String orderNumber = "";
    /**
     * Installment values are kept as text; nothing here compares currentInstallment with
     * installments, so a pair such as "3" and "2" is stored as given.
     */
    private String installments = "";
    private String currentInstallment = "";

    public MotoECommerceResponse() {
        /* do-nothing */
    }

    @SuppressWarnings("all")
    public String currentInstallment() {
        return this.currentInstallment;
    }

    @SuppressWarnings("all")
    public String installments() {
        return this.installments;
    }

    @SuppressWarnings("all")
    public MotoECommerceMode mode() {
        return this.mode;
    }

    @SuppressWarnings("all")
    public String orderNumber() {
        return this.orderNumber;
    }

    @SuppressWarnings("all")
    public MotoECommerceSecureType secureType() {
        return this.secureType;
    }

    @SuppressWarnings("all")
    public MotoECommerceTransactionType transactionType() {
        return this.transactionType;
    }

    /**
     * Arguments follow field order; orderNumber, installments and currentInstallment are all
     * Strings, so swapping two of them compiles without any warning.
     */
    @SuppressWarnings({"all", "unused"})
    public MotoECommerceResponse(final MotoECommerceMode mode, final MotoECommerceTransactionType transactionType,
                                 final MotoECommerceSecureType secureType, final String orderNumber,
                                 final String installments, final String currentInstallment) {
        this.mode = mode;
        this.transactionType = transactionType;
        this.secureType = secureType;
        this.orderNumber = orderNumber;
        this.installments = installments;
        this.currentInstallment = currentInstallment;
    }
}

/*
 * Holds one set of totals: the mid and tid strings, four batch total objects, a list of TotalTax
 * entries, and the host's settled figures and reply. Strings start as "", each batch object starts
 * as a freshly built instance and the list starts empty, so a default instance returns no nulls.
 * The all-arguments constructor stores the given references as they are, and accessors return
 * those same references, so the list and batch objects are shared with whoever else holds them.
 */
package com.pax.poslinksemiintegration.util;

import com.pax.poslinksemiintegration.batch.TipAmount;
import com.pax.poslinksemiintegration.batch.TipCount;
import com.pax.poslinksemiintegration.batch.TotalAmount;
import com.pax.poslinksemiintegration.batch.TotalCount;

import java.util.ArrayList;
import java.util.List;

public final class MerchantTotal {
    private String mid = "";
    private String tid = "";
    /**
     * Each batch total is built eagerly here, so totalAmount(), totalCount(), tipAmount() and
     * tipCount() are all non-null on a default instance.
     */
    private TotalAmount totalAmount = new TotalAmount();
    private TotalCount totalCount = new TotalCount();
    private TipAmount tipAmount = new TipAmount();
    private TipCount tipCount = new TipCount();
    /**
     * A mutable ArrayList: since totalTaxes() returns it directly, a caller that adds an entry
     * changes this object's list.
     */
    private List<TotalTax> totalTaxes = new ArrayList<>();
    private String hostSettledAmount = "";
    private String hostSettledCount = "";
    private String hostSettledReturnAmount = "";
    private String hostSettledReturnCount = "";
    private String hostResponseCode = "";
    private String hostResponseMessage = "";

    public MerchantTotal() {
        /* do-nothing */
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
    public String hostSettledAmount() {
        return this.hostSettledAmount;
    }

    @SuppressWarnings("all")
    public String hostSettledCount() {
        return this.hostSettledCount;
    }

    @SuppressWarnings("all")
    public String hostSettledReturnAmount() {
        return this.hostSettledReturnAmount;
    }

    @SuppressWarnings("all")
    public String hostSettledReturnCount() {
        return this.hostSettledReturnCount;
    }

    @SuppressWarnings("all")
    public String mid() {
        return this.mid;
    }

    @SuppressWarnings("all")
    public String tid() {
        return this.tid;
    }

    @SuppressWarnings("all")
    public TipAmount tipAmount() {
        return this.tipAmount;
    }

    @SuppressWarnings("all")
    public TipCount tipCount() {
        return this.tipCount;
    }

    @SuppressWarnings("all")
    public TotalAmount totalAmount() {
        return this.totalAmount;
    }

    @SuppressWarnings("all")
    public TotalCount totalCount() {
        return this.totalCount;
    }

    /**
     * Returns the stored list itself, not a copy; on a default instance it is empty and accepts
     * additions.
     */
    @SuppressWarnings("all")
    public List<TotalTax> totalTaxes() {
        return this.totalTaxes;
    }

    /**
     * The list argument is kept by reference, so changes the caller later makes to it show up
     * through totalTaxes(), and passing null replaces the empty default with null.
     */
    @SuppressWarnings("all")
    public MerchantTotal(final String mid, final String tid, final TotalAmount totalAmount,
                         final TotalCount totalCount, final TipAmount tipAmount, final TipCount tipCount,
                         final List<TotalTax> totalTaxes, final String hostSettledAmount,
                         final String hostSettledCount, final String hostSettledReturnAmount,
                         final String hostSettledReturnCount, final String hostResponseCode,
                         final String hostResponseMessage) {
        this.mid = mid;
        this.tid = tid;
        this.totalAmount = totalAmount;
        this.totalCount = totalCount;
        this.tipAmount = tipAmount;
        this.tipCount = tipCount;
        this.totalTaxes = totalTaxes;
        this.hostSettledAmount = hostSettledAmount;
        this.hostSettledCount = hostSettledCount;
        this.hostSettledReturnAmount = hostSettledReturnAmount;
        this.hostSettledReturnCount = hostSettledReturnCount;
        this.hostResponseCode = hostResponseCode;
        this.hostResponseMessage = hostResponseMessage;
    }
}

/*
 * Holds the account and card details of one response as values that are only read back: fourteen
 * String fields start as "" and eight typed fields start as null. An instance comes either from
 * the no-argument constructor, which keeps those defaults, or from the all-arguments constructor,
 * which overwrites every field with whatever is passed, null included. No method in the class
 * changes a field afterwards, and each accessor returns its stored field unchanged. The last four
 * fields also carry @ExtDataName keys, the same four keys that appear on CardInformation.
 */
package com.pax.poslinksemiintegration.util;

import com.pax.poslinkadmin.constant.EntryMode;
import com.pax.poslinkadmin.internal.annotation.ExtDataName;
import com.pax.poslinksemiintegration.constant.CardPresentIndicator;
import com.pax.poslinksemiintegration.constant.CardProgramType;
import com.pax.poslinksemiintegration.constant.CardType;
import com.pax.poslinksemiintegration.constant.DebitAccountType;
import com.pax.poslinksemiintegration.constant.EbtCountType;
import com.pax.poslinksemiintegration.constant.GiftCardType;
import com.pax.poslinksemiintegration.constant.HostProgramType;

public final class AccountResponse {
    /**
     * String fields default to "", so account() on an instance from the no-argument constructor
     * gives an empty string rather than null; this holds only until the all-arguments constructor
     * stores a null in its place.
     */
    private String account = "";
    /**
     * Typed fields such as this one have no initializer, so entryMode() returns null on a
     * default-built instance, and code that switches on the result has to handle null first.
     */
    private EntryMode entryMode;
    private String expireDate = "";
    private EbtCountType ebtType;
    private String voucherNumber = "";
    private String currentAccountNumber = "";
    private CardType cardType;
    private String cardHolder = "";
    private String cvdApprovalCode = "";
    private String cvdMessage = "";
    private CardPresentIndicator cardPresentIndicator;
    private GiftCardType giftCardType;
    private DebitAccountType debitAccountType;
    private String hostAccount = "";
    private String hostCardType = "";
    /**
     * The three track fields are stored and returned exactly as passed; nothing here splits, trims
     * or checks their contents.
     */
    private String track1Data = "";
    private String track2Data = "";
    private String track3Data = "";
    @ExtDataName("CARDBIN")
    private String cardBin = "";
    @ExtDataName("NEWCARDBIN")
    private String updatedCardBin = "";
    @ExtDataName("PROGRAMTYPE")
    private CardProgramType programType;
    @ExtDataName("HOSTPROGRAMTYPE")
    private HostProgramType hostProgramType;

    /**
     * Example: after new AccountResponse(), cardHolder() gives "" while cardType() and
     * giftCardType() give null.
     */
    public AccountResponse() {
        /* do-nothing */
    }

    @SuppressWarnings("all")
    public String account() {
        return this.account;
    }

    @SuppressWarnings("all")
    public String cardBin() {
        return this.cardBin;
    }

    @SuppressWarnings("all")
    public String cardHolder() {
        return this.cardHolder;
    }

    /**
     * Like every typed accessor here, this can return null when no value was supplied, unlike the
     * String accessors on a default-built instance.
     */
    @SuppressWarnings("all")
    public CardPresentIndicator cardPresentIndicator() {
        return this.cardPresentIndicator;
    }

    @SuppressWarnings("all")
    public CardType cardType() {
        return this.cardType;
    }

    @SuppressWarnings("all")
    public String currentAccountNumber() {
        return this.currentAccountNumber;
    }

    @SuppressWarnings("all")
    public String cvdApprovalCode() {
        return this.cvdApprovalCode;
    }

    @SuppressWarnings("all")
    public String cvdMessage() {
        return this.cvdMessage;
    }

    @SuppressWarnings("all")
    public DebitAccountType debitAccountType() {
        return this.debitAccountType;
    }

    @SuppressWarnings("all")
    public EbtCountType ebtType() {
        return this.ebtType;
    }

    @SuppressWarnings("all")
    public EntryMode entryMode() {
        return this.entryMode;
    }

    @SuppressWarnings("all")
    public String expireDate() {
        return this.expireDate;
    }

    @SuppressWarnings("all")
    public GiftCardType giftCardType() {
        return this.giftCardType;
    }

    @SuppressWarnings("all")
    public String hostAccount() {
        return this.hostAccount;
    }

    @SuppressWarnings("all")
    public String hostCardType() {
        return this.hostCardType;
    }

    @SuppressWarnings("all")
    public HostProgramType hostProgramType() {
        return this.hostProgramType;
    }

    @SuppressWarnings("all")
    public CardProgramType programType() {
        return this.programType;
    }

    @SuppressWarnings("all")
    public String track1Data() {
        return this.track1Data;
    }

    @SuppressWarnings("all")
    public String track2Data() {
        return this.track2Data;
    }

    @SuppressWarnings("all")
    public String track3Data() {
        return this.track3Data;
    }

    @SuppressWarnings("all")
    public String updatedCardBin() {
        return this.updatedCardBin;
    }

    @SuppressWarnings("all")
    public String voucherNumber() {
        return this.voucherNumber;
    }

    /**
     * Parameters follow the field declaration order, not the alphabetical order of the accessors;
     * because fourteen of them are Strings, swapping two such arguments, for example expireDate
     * and voucherNumber, still compiles and just stores each value under the other field.
     */
    @SuppressWarnings("all")
    public AccountResponse(final String account, final EntryMode entryMode, final String expireDate,
                           final EbtCountType ebtType, final String voucherNumber, final String currentAccountNumber,
                           final CardType cardType, final String cardHolder, final String cvdApprovalCode,
                           final String cvdMessage, final CardPresentIndicator cardPresentIndicator,
                           final GiftCardType giftCardType, final DebitAccountType debitAccountType,
                           final String hostAccount, final String hostCardType, final String track1Data,
                           final String track2Data, final String track3Data, final String cardBin,
                           final String updatedCardBin, final CardProgramType programType,
                           final HostProgramType hostProgramType) {
        // Each assignment copies the argument with no null check, so passing null for a String
        // replaces its "" default and the matching accessor then returns null.
        this.account = account;
        this.entryMode = entryMode;
        this.expireDate = expireDate;
        this.ebtType = ebtType;
        this.voucherNumber = voucherNumber;
        this.currentAccountNumber = currentAccountNumber;
        this.cardType = cardType;
        this.cardHolder = cardHolder;
        this.cvdApprovalCode = cvdApprovalCode;
        this.cvdMessage = cvdMessage;
        this.cardPresentIndicator = cardPresentIndicator;
        this.giftCardType = giftCardType;
        this.debitAccountType = debitAccountType;
        this.hostAccount = hostAccount;
        this.hostCardType = hostCardType;
        this.track1Data = track1Data;
        this.track2Data = track2Data;
        this.track3Data = track3Data;
        this.cardBin = cardBin;
        this.updatedCardBin = updatedCardBin;
        // A null argument here leaves programType() returning null, the same result the
        // no-argument constructor gives.
        this.programType = programType;
        this.hostProgramType = hostProgramType;
    }
}

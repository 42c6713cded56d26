/*
 * Carries twenty-five extra host response values, each kept as a String that starts as "". The
 * no-argument constructor leaves all of them empty, while the all-arguments constructor replaces
 * each one with the matching argument, in declaration order and without checks. Nothing in the
 * class parses or changes a value after construction, and each accessor returns its field
 * unchanged. HostInformationResponse holds one instance of this class and creates an empty one by
 * default.
 */
package com.pax.poslinksemiintegration.util;

public final class AdditionalResponseData {
    /**
     * Every field defaults to "", so an instance from the no-argument constructor never returns
     * null from any accessor; for example aci() and emvTags() both give "".
     */
    private String aci = "";
    private String transactionId = "";
    private String cardLevelResult = "";
    private String sourceReasonCode = "";
    private String bankNetData = "";
    private String posEntryModeChange = "";
    private String transactionEditErrorCode = "";
    private String discoverProcessCode = "";
    private String discoverPosEntry = "";
    private String discoverResponseCode = "";
    private String posData = "";
    private String discoverTransactionQualifier = "";
    private String discoverNrid = "";
    /**
     * Date and time values are held as plain Strings; no format is checked or converted here, so
     * whatever text is passed in is returned unchanged.
     */
    private String transmissionDatetime = "";
    private String originalStan = "";
    private String cvvErrorCode = "";
    private String xCodeResponse = "";
    private String authorizingNetworkId = "";
    private String termEntryCapable = "";
    private String posEntryMode = "";
    private String serviceCode = "";
    private String spendQInd = "";
    private String wltId = "";
    private String localDateTime = "";
    private String emvTags = "";

    /**
     * HostInformationResponse's field initializer calls this constructor, which is why a default
     * host response already holds an empty, non-null instance of this class.
     */
    public AdditionalResponseData() {
        /* do-nothing */
    }

    /**
     * Accessors are listed alphabetically, while the fields and constructor parameters follow
     * declaration order, so match them by name rather than by position when mapping one onto the
     * other.
     */
    @SuppressWarnings("all")
    public String aci() {
        return this.aci;
    }

    @SuppressWarnings("all")
    public String authorizingNetworkId() {
        return this.authorizingNetworkId;
    }

    @SuppressWarnings("all")
    public String bankNetData() {
        return this.bankNetData;
    }

    @SuppressWarnings("all")
    public String cardLevelResult() {
        return this.cardLevelResult;
    }

    @SuppressWarnings("all")
    public String cvvErrorCode() {
        return this.cvvErrorCode;
    }

    @SuppressWarnings("all")
    public String discoverNrid() {
        return this.discoverNrid;
    }

    @SuppressWarnings("all")
    public String discoverPosEntry() {
        return this.discoverPosEntry;
    }

    @SuppressWarnings("all")
    public String discoverProcessCode() {
        return this.discoverProcessCode;
    }

    @SuppressWarnings("all")
    public String discoverResponseCode() {
        return this.discoverResponseCode;
    }

    @SuppressWarnings("all")
    public String discoverTransactionQualifier() {
        return this.discoverTransactionQualifier;
    }

    /**
     * The whole value sits in one String; this class does not split it into separate tags.
     */
    @SuppressWarnings("all")
    public String emvTags() {
        return this.emvTags;
    }

    @SuppressWarnings("all")
    public String localDateTime() {
        return this.localDateTime;
    }

    @SuppressWarnings("all")
    public String originalStan() {
        return this.originalStan;
    }

    @SuppressWarnings("all")
    public String posData() {
        return this.posData;
    }

    @SuppressWarnings("all")
    public String posEntryMode() {
        return this.posEntryMode;
    }

    @SuppressWarnings("all")
    public String posEntryModeChange() {
        return this.posEntryModeChange;
    }

    @SuppressWarnings("all")
    public String serviceCode() {
        return this.serviceCode;
    }

    @SuppressWarnings("all")
    public String sourceReasonCode() {
        return this.sourceReasonCode;
    }

    @SuppressWarnings("all")
    public String spendQInd() {
        return this.spendQInd;
    }

    @SuppressWarnings("all")
    public String termEntryCapable() {
        return this.termEntryCapable;
    }

    @SuppressWarnings("all")
    public String transactionEditErrorCode() {
        return this.transactionEditErrorCode;
    }

    @SuppressWarnings("all")
    public String transactionId() {
        return this.transactionId;
    }

    @SuppressWarnings("all")
    public String transmissionDatetime() {
        return this.transmissionDatetime;
    }

    @SuppressWarnings("all")
    public String wltId() {
        return this.wltId;
    }

    @SuppressWarnings("all")
    public String xCodeResponse() {
        return this.xCodeResponse;
    }

    /**
     * All twenty-five parameters are Strings, so the compiler cannot catch two swapped arguments;
     * for example, passing posData where discoverResponseCode is expected simply stores each value
     * in the other field.
     */
    @SuppressWarnings("all")
    public AdditionalResponseData(final String aci, final String transactionId, final String cardLevelResult,
                                  final String sourceReasonCode, final String bankNetData,
                                  final String posEntryModeChange, final String transactionEditErrorCode,
                                  final String discoverProcessCode, final String discoverPosEntry,
                                  final String discoverResponseCode, final String posData,
                                  final String discoverTransactionQualifier, final String discoverNrid,
                                  final String transmissionDatetime, final String originalStan,
                                  final String cvvErrorCode, final String xCodeResponse,
                                  final String authorizingNetworkId, final String termEntryCapable,
                                  final String posEntryMode, final String serviceCode, final String spendQInd,
                                  final String wltId, final String localDateTime, final String emvTags) {
        // Arguments are assigned directly with no null check, so a null argument replaces the ""
        // default and the matching accessor then returns null.
        this.aci = aci;
        this.transactionId = transactionId;
        this.cardLevelResult = cardLevelResult;
        this.sourceReasonCode = sourceReasonCode;
        this.bankNetData = bankNetData;
        this.posEntryModeChange = posEntryModeChange;
        this.transactionEditErrorCode = transactionEditErrorCode;
        this.discoverProcessCode = discoverProcessCode;
        this.discoverPosEntry = discoverPosEntry;
        this.discoverResponseCode = discoverResponseCode;
        this.posData = posData;
        this.discoverTransactionQualifier = discoverTransactionQualifier;
        this.discoverNrid = discoverNrid;
        this.transmissionDatetime = transmissionDatetime;
        this.originalStan = originalStan;
        this.cvvErrorCode = cvvErrorCode;
        this.xCodeResponse = xCodeResponse;
        this.authorizingNetworkId = authorizingNetworkId;
        this.termEntryCapable = termEntryCapable;
        this.posEntryMode = posEntryMode;
        this.serviceCode = serviceCode;
        this.spendQInd = spendQInd;
        this.wltId = wltId;
        this.localDateTime = localDateTime;
        // A new field needs both a parameter and an assignment in this constructor; without the
        // assignment it keeps its "" default no matter what the caller passes.
        this.emvTags = emvTags;
    }
}

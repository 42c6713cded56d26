/*
 * Deprecated holder for the cardBin, updatedCardBin and program type values; the same four fields,
 * with the same @ExtDataName keys, also appear at the end of AccountResponse. The Strings start as
 * "" and the two typed fields start as null until the all-arguments constructor replaces them.
 */
package com.pax.poslinksemiintegration.util;

import com.pax.poslinkadmin.internal.annotation.ExtDataName;
import com.pax.poslinksemiintegration.constant.CardProgramType;
import com.pax.poslinksemiintegration.constant.HostProgramType;

@Deprecated
public final class CardInformation {
    @ExtDataName("CARDBIN")
    private String cardBin = "";
    @ExtDataName("NEWCARDBIN")
    private String updatedCardBin = "";
    @ExtDataName("PROGRAMTYPE")
    private CardProgramType programType;
    @ExtDataName("HOSTPROGRAMTYPE")
    private HostProgramType hostProgramType;

    public CardInformation() {
        /* do-nothing */
    }

    @SuppressWarnings("all")
    public String cardBin() {
        return this.cardBin;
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
    public String updatedCardBin() {
        return this.updatedCardBin;
    }

    /**
     * Takes arguments in field order; cardBin and updatedCardBin are both Strings, so swapping
     * them compiles and stores each value in the other field.
     */
    @SuppressWarnings("all")
    public CardInformation(final String cardBin, final String updatedCardBin, final CardProgramType programType,
                           final HostProgramType hostProgramType) {
        this.cardBin = cardBin;
        this.updatedCardBin = updatedCardBin;
        this.programType = programType;
        this.hostProgramType = hostProgramType;
    }
}

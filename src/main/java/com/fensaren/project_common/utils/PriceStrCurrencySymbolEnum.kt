package com.fensaren.project_common.utils

/**
 * Enum for currency symbols mapped to their respective currency codes.
 * Each enum entry contains a currency symbol.
 *
 */
enum class PriceStrCurrencySymbolEnum(val symbol: String) {
    /**
     * Malaysian Ringgit with a space after the 'RM' symbol.
     */
    MYR("RM "),

    /**
     * Vietnamese Dong with a space before the '₫' symbol.
     */
    VND(" ₫"),

    /**
     * Thai Baht with a space after the '฿' symbol.
     */
    THB("฿ "),

    /**
     * Indonesian Rupiah with a space after the 'Rp' symbol.
     */
    IDR("Rp "),

    /**
     * Turkish Lira with a space before the 'TL' symbol.
     */
    TRY(" TL"),

    /**
     * Philippine Peso with a space after the '₱' symbol.
     */
    PHP("₱ "),

    /**
     * United States Dollar with a space after the '$' symbol.
     */
    USD("$ "),

    /**
     * USN with a space after the '$' symbol.
     */
    USN("$ ");

    companion object {
        /**
         * Finds the currency symbol corresponding to a given currency code.
         *
         * @param currency The currency code (e.g., "USD", "MYR").
         * @return The corresponding currency symbol, e.g., "$ " for USD. Returns an empty string if no match is found.
         */
        fun findSymbol(currency: String): String {
            // Matches the enum name exactly and case-sensitively, so "usd" or " USD" finds
            // nothing.
            val match = values().find { it.name == currency }
            // An empty result means "not listed"; currencySymbol relies on that to fall back to
            // the raw code.
            return match?.symbol ?: ""
        }
    }
}

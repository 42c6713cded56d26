package com.fensaren.project_common.utils

import app.common.AppConfig
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * A singleton holding the currency configuration and formatting price values.
 *
 * Finds a [Locale] for the configured currency code and holds
 * the formatting methods.
 */
object PriceFormatter {
    var locale: Locale? = null
    var currencyCode: String = ""
    var decimalSeparator: Char = '.'
    var groupingSeparator: Char = ','
    var decimalPlaces: Int = 2

    val defaultFormat: DecimalFormat = DecimalFormat("#.###")

    val currencySymbol: String
        get() {
            val symbol = PriceStrCurrencySymbolEnum.findSymbol(currencyCode)
            // Unlisted codes show as the code plus a space, e.g. "EUR " for "EUR".
            return if (symbol.isEmpty()) "$currencyCode " else symbol
        }
    var fractionDigits: Int = 2

    /**
     * Formats a price for display.
     * e.g: "$1.00" -> "$ 1.00"
     *
     * The pattern is adjusted to the currency.
     * Format: [Currency Symbol][space][Number with #,##0 format]
     *
     * @param amount [Long] price. Eg: 12345 = $123.45
     * @param places [Int] no of decimal places. By default it uses [decimalPlaces]
     * @param useHash [Boolean] useHash when formatting (Default: false)
     */
    fun formatWithSymbol(amount: Long, places: Int = decimalPlaces, useHash: Boolean = false): String {
        val formattedSymbol = currencySymbol.trimEnd()

        // Pattern e.g: #,##0.00 -> #,##0.##
        val pattern = buildPattern(places = places, useHash = useHash)

        // Separators are read on every call, so a later configure() applies to the next format
        // without rebuilding anything.
        val symbols = DecimalFormatSymbols().apply {
            decimalSeparator = this@PriceFormatter.decimalSeparator
            groupingSeparator = this@PriceFormatter.groupingSeparator
        }

        // DecimalFormat pattern e.g: #,##0.00
        val decimalFormat = DecimalFormat(pattern, symbols)

        // The amount is in hundredths no matter what places is: 123456789 with places 2 gives
        // "1,234,567.89", and with places 0 gives "1,234,568".
        val formattedAmount = decimalFormat.format(amount / 100.0)
        return "$formattedSymbol $formattedAmount"
    }

    /**
     * Formats with format "#,##0.00" [places]
     */
    fun formatAmount(amount: Long, places: Int = decimalPlaces, useHash: Boolean = false): String {
        val pattern = buildPattern(places = places, useHash = useHash)
        val symbols = DecimalFormatSymbols().apply {
            decimalSeparator = this@PriceFormatter.decimalSeparator
            groupingSeparator = this@PriceFormatter.groupingSeparator
        }
        return DecimalFormat(pattern, symbols).format(amount / 100.0)
    }

    /**
     * Formats with format "#,##0.##" [places] with [Locale]
     */
    fun formatLocale(
        amount: Double,
        places: Int,
    ): String {
        val appConfig = AppConfig
        // This builds its own locale from AppConfig and does not read the locale property set by
        // configure().
        val locale = Locale(appConfig.locale, appConfig.regionOrDefault)

        // Pattern e.g: #,##0.00 -> #,##0.##
        val pattern = buildPattern(places = places)
        val decimalFormat: DecimalFormat =
            NumberFormat
                .getNumberInstance(
                    locale,
                ) as DecimalFormat
        val anotherSymbol = DecimalFormatSymbols(locale)
        anotherSymbol.decimalSeparator = decimalSeparator
        anotherSymbol.groupingSeparator = groupingSeparator
        // The configured separators replace the locale's own, so only other locale symbols (such
        // as minus sign) come from the locale.
        decimalFormat.decimalFormatSymbols = anotherSymbol
        // Applying the pattern afterwards overrides the locale's default grouping and fraction
        // digits while keeping the symbols set above.
        decimalFormat.applyPattern(pattern)
        return decimalFormat.format(amount)
    }

    /**
     * Builds the pattern e.g: #,##0.00 or #,##0.##
     */
    fun buildPattern(
        places: Int = decimalPlaces,
        useHash: Boolean = true,
    ): String {
        // Zero or negative places give "#,##0" with no decimal point; places 2 gives "#,##0.##"
        // (1.5 prints "1.5") or "#,##0.00" (prints "1.50").
        val pattern = StringBuffer("#,##0")
        if (places > 0) {
            pattern.append(".")
            for (i in 0..<places) {
                if (useHash) {
                    pattern.append("#")
                } else {
                    pattern.append("0")
                }
            }
        }
        return pattern.toString()
    }

    /**
     * Configures the formatter. Looks up a [Locale] matching the currency code,
     * stores the rest statically for later use.
     */
    fun configure(
        currencyCode: String?,
        decimalSeparator: Char?,
        groupingSeparator: Char?,
        decimalPlaces: Int?,
    ) {
        this.currencyCode = currencyCode ?: ""
        this.decimalSeparator = decimalSeparator ?: '.'
        this.groupingSeparator = groupingSeparator ?: ','
        // Each null argument resets its field to the default instead of keeping the previous
        // value.
        this.decimalPlaces = decimalPlaces ?: 2

        // Find the first locale whose currency matches the configured code.
        val foundLocale =
            Locale.getAvailableLocales().firstOrNull { locale ->
                try {
                    // Currency.getInstance throws for locales without a supported country, so
                    // those count as no match; if none matches, including an empty code, locale
                    // becomes null.
                    Currency.getInstance(locale).toString() == this.currencyCode
                } catch (e: Exception) {
                    false
                }
            }
        this.locale = foundLocale
    }
}

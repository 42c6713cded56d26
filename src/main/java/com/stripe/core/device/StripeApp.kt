package com.stripe.core.device

/**
 * An enumeration of the Stripe Apps that may be running on the reader.
 *
 * @property packageName - The app's (unique) package name.
 */
internal enum class StripeApp(
    val packageName: String,
) {
    Reader("com.stripe.reader"),
    Updater("com.stripe.updater");

    companion object {
        /**
         * The match is exact. Returns null when no entry has this package name.
         */
        fun fromPackageName(packageName: String): StripeApp? =
            values().firstOrNull { it.packageName == packageName }
    }
}

/*
 * Manual-entry result that holds one entered zip code as a string.
 */
package com.stripe.core.hardware.paymentcollection

internal data class ZipCodeManualEntryResult(val zipCode: String) : ManualEntryResult()

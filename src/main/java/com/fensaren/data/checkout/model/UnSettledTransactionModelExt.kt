/*
 * Formats capture failures and device details of an UnSettledTransactionModel for display, and
 * returns empty text when needed fields are blank.
 */
@file:JvmName("UnSettledTransactionModelKt")

package com.fensaren.data.checkout.model

/**
 * This needs only one field non-blank, but getErrorInfo needs both.
 */
fun UnSettledTransactionModel.hasErrorInfo(): Boolean = !capture_failed_err_code.isNullOrBlank() || !capture_failed_reason.isNullOrBlank()

fun UnSettledTransactionModel.getErrorInfo(): String {
    // For example, code "E1" and reason "Declined" give "E1,Declined".
    return if (!capture_failed_err_code.isNullOrBlank() && !capture_failed_reason.isNullOrBlank()) "${capture_failed_err_code},${capture_failed_reason}" else ""
}

fun UnSettledTransactionModel.getHistoryDeviceName(): String {
    return if (!device_id.isNullOrBlank() && !device_name.isNullOrBlank()) "$device_name\n($device_id)" else ""
}

package com.stripe.core.hardware.paymentcollection

import com.stripe.jvmcore.currency.Amount

/**
 * Contains data about a zip code request to display to the customer or business.
 *
 * @property amount The amount of the charge
 *
 * @property transactionType The type of the transaction.
 */
internal data class ZipCodeEntryModel(val amount: Amount, val transactionType: TransactionType) :
  ManualEntryModel()

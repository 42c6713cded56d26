/*
 * Maps the public offline details model onto the transaction-layer model by copying its id and
 * storedAt.
 */
package com.stripe.stripeterminal.internal.common.extensions

import com.stripe.stripeterminal.external.models.OfflineDetails
import com.stripe.jvmcore.transaction.OfflineDetails as TransactionOfflineDetails

val OfflineDetails.transactionOfflineDetails: TransactionOfflineDetails?
    get() = TransactionOfflineDetails(this.id, this.storedAt)

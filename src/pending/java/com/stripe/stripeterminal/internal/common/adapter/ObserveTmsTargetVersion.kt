/*
 * Bridges the reader's update callbacks into a coroutine producer. It subscribes to the target
 * version and reader exception streams, starts an update check, then suspends until the channel
 * closes and disposes both subscriptions.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<ReaderSoftwareUpdate?>.observeTmsTargetVersion(
    legacy: BbposAdapterLegacy,
    reader: Reader,
    operation: BbposAdapterLegacy.CheckForUpdateOperation
) {
    val updateSubscription = legacy.updateListener.readerTargetVersionObservable.subscribe(
        UpdateVersionConsumer(
            legacy, reader, this@observeTmsTargetVersion,
            operation
        )
    )

    val exceptionSubscription = legacy.readerStatusListener.readerExceptionObservable.subscribe(
        CloseOnUpdateException(this@observeTmsTargetVersion)
    )

    legacy.readerUpdateController.checkForUpdates()

    // awaitClose keeps this producer running until a consumer closes the channel or the collector
    // cancels.
    awaitClose(DisposeUpdateSubscriptions(updateSubscription, exceptionSubscription))
}

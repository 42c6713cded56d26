/*
 * Cancels the operation's USB discovery job and suspends until the job has finished.
 */
package com.stripe.stripeterminal.internal.common.adapter

import kotlinx.coroutines.cancelAndJoin

internal class DiscoverUsbReadersCancel(
    private val legacy: BbposUsbAdapterLegacy,
    private val operation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation
) {
    suspend operator fun invoke() {
        legacy.logger.d("discoveryJob.cancelAndJoin()")
        // The safe call makes this a no-op when discoveryJob is null.
        operation.discoveryJob?.cancelAndJoin()
    }
}

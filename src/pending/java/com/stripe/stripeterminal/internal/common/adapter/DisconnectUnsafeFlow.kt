/*
 * Suspends until the operation's disconnect flow completes, discarding every value it emits.
 */
package com.stripe.stripeterminal.internal.common.adapter

import kotlinx.coroutines.flow.collect

internal class DisconnectUnsafeFlow(
    private val operation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation
) {
    suspend fun invoke() {
        operation.disconnect().collect()
    }
}

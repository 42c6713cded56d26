/*
 * Records the product names of readers that have a USB device, then passes the whole list to the
 * listener; any exception goes to onUnexpectedFailure.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.external.models.Reader

private fun BbposUsbAdapterLegacy.updateDiscoveredReaders(
    connectOperation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation,
    returnList: List<Reader>
) {
    try {
        connectOperation.discoveredProductNames = returnList.mapNotNull { it.usbDevice?.productName }
        connectOperation.listener.onUpdateDiscoveredReaders(returnList)
    } catch (e: Exception) {
        onUnexpectedFailure(e)
    }
}

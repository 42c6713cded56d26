/*
 * Turns attached USB devices into discovered Reader objects for a discovery operation. execute
 * runs the devices through a flow that attaches reader info and keeps only supported entries that
 * have a serial. readersFrom then fetches locations for all serials in one call and builds the
 * Readers. Failures go to legacy's handlers, cancellation is rethrown, and results are published
 * only if the operation is still not cancelled.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import com.stripe.jvmcore.hardware.status.ReaderInfo
import com.stripe.stripeterminal.external.models.Location
import com.stripe.stripeterminal.external.models.LocationStatus
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.internal.common.makers.DeviceTypeMaker
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.R
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.g
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch

internal class DiscoverUsbReadersUpdate(
    private val usbDevices: List<UsbDevice>,
    private val operation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation,
    private val defaultScope: CoroutineScope,
    private val legacy: BbposUsbAdapterLegacy
) {
    suspend fun execute(outerScope: CoroutineScope) {
        val readersWithDeviceInfo = try {
            if (usbDevices.isEmpty()) {
                // skip unnecessary work when we know no devices are connected
                emptyList()
            } else {
                // Entries that takeIfSupported maps to null are dropped, and the serial filter
                // means readersFrom only ever sees pairs that carry a serial.
                usbDevices.asFlow()
                    .g()
                    .R(usbDevicesWithDeviceInfo(operation, scope = outerScope))
                    .map { operation.withReaderInfo(it) }
                    .mapNotNull { operation.takeIfSupported(it) }
                    .filter { (_, readerInfo) -> readerInfo.serial != null }
                    .toList()
                    .let(::readersFrom)
            }
        } catch (e: TerminalException) {
            // TerminalExceptions will fail the operation.
            legacy.onFailure(e)
            return
        } catch (e: CancellationException) {
            // This catch comes before the generic Exception catch so that cancellation is not
            // reported as an unexpected failure; it is logged and rethrown so the scope stops.
            legacy.logger.w(e, "DiscoverReaders was canceled by the user")
            throw e // Cancel the scope
        } catch (e: Exception) {
            legacy.onUnexpectedFailure(e)
            return
        }

        // A cancel that arrives while the devices are being probed suppresses the update. The
        // update is launched on defaultScope rather than in the caller's scope.
        if (!operation.isCancelled) {
            defaultScope.launch {
                discoveredReadersUpdate(operation, readersWithDeviceInfo, legacy)
            }
        }
    }

    private fun readersFrom(readersWithDeviceInfo: List<Pair<UsbDevice?, ReaderInfo>>): List<Reader> {
        if (readersWithDeviceInfo.isEmpty()) {
            return emptyList()
        }

        BbposUsbAdapterLegacy.LOGGER.d("readersWithDeviceInfo = $readersWithDeviceInfo")
        val locationsForDiscovery: Map<String, Location> =
            legacy.getLocationsForDiscovery(
                readersWithDeviceInfo
                    .mapNotNull { it.second.serial }
            )

        return readersWithDeviceInfo.map { (usbDevice, readerInfo) ->
            val location = readerInfo.serial?.let {
                locationsForDiscovery[it]
            }
            // The !! holds because execute already filtered out null serials. A serial that is
            // missing from the location map gives NOT_SET with a null location.
            Reader(
                deviceType = DeviceTypeMaker.fromSerial(readerInfo.serial!!),
                locationStatus = if (location == null) LocationStatus.NOT_SET else LocationStatus.SET,
                deviceSoftwareVersion = readerInfo,
                usbDevice = usbDevice,
                location = location,
            )
        }
    }
}

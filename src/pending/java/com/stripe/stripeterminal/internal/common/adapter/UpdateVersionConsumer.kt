/*
 * Handles one target version emission for the update check flow. While a check-for-update
 * operation is in progress, a present version becomes a software update sent to the producer, and
 * an absent one records an error on the operation. In every case the channel is closed afterwards,
 * ending the flow.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.Optional
import com.stripe.core.hardware.updates.ReaderVersion
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.external.models.TerminalException.TerminalErrorCode
import com.stripe.stripeterminal.internal.common.makers.ReaderSoftwareUpdateMaker
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

/**
 * Turns the reader's target version into a [ReaderSoftwareUpdate] while an update check
 * is in progress, then closes the flow.
 */
internal class UpdateVersionConsumer(
    private val legacy: BbposAdapterLegacy,
    private val reader: Reader,
    private val scope: ProducerScope<ReaderSoftwareUpdate?>,
    private val operation: BbposAdapterLegacy.CheckForUpdateOperation,
) : Consumer<Optional<ReaderVersion>> {

    override fun accept(version: Optional<ReaderVersion>) {
        // If no check-for-update operation is in progress, nothing is sent, but the channel is
        // still closed below.
        if (legacy.operationInProgress is BbposAdapterLegacy.CheckForUpdateOperation) {
            when (version) {
                is Optional.Present -> {
                    val update = ReaderSoftwareUpdateMaker.create(reader, version.value)
                    scope.trySendBlocking(update)
                }
                is Optional.Absent -> {
                    // Nothing is sent here, so a collector waiting on the flow sees it close with
                    // no value.
                    operation.setException(
                        TerminalException(
                            TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                            "No target version returned"
                        )
                    )
                }
            }
        }
        scope.close()
    }
}

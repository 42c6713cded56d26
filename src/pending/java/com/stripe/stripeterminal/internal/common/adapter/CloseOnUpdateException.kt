package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.jvmcore.hardware.status.ReaderException
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

/**
 * Emits a null update when the reader reports an exception during the update check.
 */
internal class CloseOnUpdateException(
    private val scope: ProducerScope<ReaderSoftwareUpdate?>
) : Consumer<ReaderException> {
    override fun accept(exception: ReaderException) {
        // Sends null without closing and without checking the operation in progress; a collector
        // taking only the first value still ends here.
        scope.trySendBlocking(null)
    }
}

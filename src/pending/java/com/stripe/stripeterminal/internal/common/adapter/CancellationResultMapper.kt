package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.jvmcore.hardware.status.CancellationType
import io.reactivex.rxjava3.functions.Function

/**
 * Maps the [CancellationType] object to a [Unit].
 */
internal object CancellationResultMapper : Function<CancellationType, Unit> {

    /**
     * The cancellation type is dropped; only the fact of cancellation remains.
     */
    override fun apply(it: CancellationType) {
    }
}

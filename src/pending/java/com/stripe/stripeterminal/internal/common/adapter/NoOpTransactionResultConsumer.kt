package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.jvmcore.hardware.emv.TransactionResult
import io.reactivex.rxjava3.functions.Function

/**
 * No Op implementation of [io.reactivex.rxjava3.functions.Function] for [TransactionResult.Result]
 * items.
 */
internal object NoOpTransactionResultConsumer : Function<TransactionResult.Result, Unit> {
    /**
     * Discards every result and returns Unit; the empty body never throws.
     */
    override fun apply(result: TransactionResult.Result) {}
}

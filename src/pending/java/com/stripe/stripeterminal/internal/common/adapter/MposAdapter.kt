/*
 * Base for adapters built with an ApiClient and a logger; the logger goes to ProxiedAdapter, and
 * collectiblePayment reports none by default.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.jvmcore.logging.terminal.log.Log
import com.stripe.jvmcore.transaction.CollectiblePayment
import com.stripe.stripeterminal.internal.common.api.ApiClient

internal abstract class MposAdapter(
    internal val apiClient: ApiClient,
    logger: Log,
) : ProxiedAdapter(logger) {
    override fun collectiblePayment(): CollectiblePayment? = null
}

/*
 * Wraps a DeliveryNetSource as an ApiException callback that forwards each exception to its
 * token-error handling.
 */
package com.fensaren.data.delivery.common.net

import com.fensaren.project_common.net.ApiException

class TokenErrorHandler(private val source: DeliveryNetSource) : (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        source.handleTokenError(it)
    }
}

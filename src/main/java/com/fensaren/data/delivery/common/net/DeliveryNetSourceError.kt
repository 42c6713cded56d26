/*
 * Reacts to API exceptions for a delivery source: only ApiError.TokenInvalid calls
 * SessionManager.onUnauthorized() with the source's plf, and every other error type is ignored.
 */
package com.fensaren.data.delivery.common.net

import com.fensaren.project_common.net.ApiError
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager

/**
 * Handle Token Error.
 *
 * When receive [ApiError.TokenInvalid], logout user.
 * @receiver which plf/source of this exception.
 * @param error what exactly was returned.
 *
 */
fun DeliveryNetSource.handleTokenError(error: ApiException) {
    when (error.type) {
        ApiError.TokenInvalid -> SessionManager.onUnauthorized()
        else -> {}
    }
}

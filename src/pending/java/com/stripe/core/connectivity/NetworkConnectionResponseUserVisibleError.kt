/*
 * A NetworkConnectionResponse variant carrying a NetworkConnectionError plus autoAdvanceOnBoot,
 * which defaults to false.
 */
package com.stripe.core.connectivity

data class NetworkConnectionResponseUserVisibleError(
    val error: NetworkConnectionError,
    val autoAdvanceOnBoot: Boolean = false
) : NetworkConnectionResponse()

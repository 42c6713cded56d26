/*
 * Pairs a ReceivedResponse with a Throwable, exposed as response and cause.
 */
package app.support

import app.response.ReceivedResponse

class ResponseFailure(
    val response: ReceivedResponse,
    val cause: Throwable,
)

/*
 * Forwards method, headers, URL, attributes and coroutine context to the original request on every
 * access.
 */
package app.http.delegate

import call.HttpCall
import http.HttpMethod
import io.ktor.client.request.HttpRequest
import io.ktor.http.Headers
import io.ktor.http.Url
import io.ktor.util.Attributes
import kotlin.coroutines.CoroutineContext

/**
 * call is the wrapping call, so request.call leads to the new call instead of the original.
 */
internal class DelegatingHttpRequest(
    override val call: HttpCall,
    private val origin: HttpRequest,
) : HttpRequest {

    override val method: HttpMethod
        get() = origin.method

    override val headers: Headers
        get() = origin.headers

    override val url: Url
        get() = origin.url

    override val attributes: Attributes
        get() = origin.attributes

    override val coroutineContext: CoroutineContext
        get() = origin.coroutineContext
}

/*
 * Serves the supplied channel as the body. Headers, times, status and protocol version are
 * forwarded to the original response on every read.
 */
package app.http.delegate

import call.HttpCall
import date.GMTDate
import http.HttpProtocolVersion
import http.HttpStatusCode
import io.ktor.http.Headers
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.CoroutineContext
import response.HttpResponse

/**
 * The origin's own content is never read here, only its metadata.
 */
internal class DelegatingHttpResponse(
    override val call: HttpCall,
    override val content: ByteReadChannel,
    private val origin: HttpResponse,
) : HttpResponse() {

    override val headers: Headers
        get() = origin.headers

    override val requestTime: GMTDate
        get() = origin.requestTime

    override val responseTime: GMTDate
        get() = origin.responseTime

    override val status: HttpStatusCode
        get() = origin.status

    override val version: HttpProtocolVersion
        get() = origin.version

    /**
     * Unlike the getters above, this is read once at construction and then stored.
     */
    override val coroutineContext: CoroutineContext = origin.coroutineContext
}

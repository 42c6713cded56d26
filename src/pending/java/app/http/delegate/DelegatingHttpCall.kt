/*
 * Builds a call that reuses the original call's request and response metadata but serves a
 * replacement body channel.
 */
package app.http.delegate

import call.HttpCall
import client.HttpClientInstance
import io.ktor.utils.io.ByteReadChannel

internal class DelegatingHttpCall(
    client: HttpClientInstance,
    content: ByteReadChannel,
    originCall: HttpCall,
) : HttpCall(client) {

    /**
     * Both wrappers are set here because HttpCall's constructor takes only the client. Each one
     * points back at this new call.
     */
    init {
        request = DelegatingHttpRequest(this, originCall.request)
        response = DelegatingHttpResponse(this, content, originCall.response)
    }
}

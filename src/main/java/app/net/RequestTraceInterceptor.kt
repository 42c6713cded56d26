package app.net

import app.log.RequestTrace
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.io.IOException

/**
 * Fills [RequestTrace] with the request being sent: url, method and body when it goes out (so a
 * call that fails without a response still leaves them), then the x-tid header of the response.
 * A body longer than 8 KB is kept as its first 8192 characters plus "...(truncated)".
 */
class RequestTraceInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()
        val body = request.body?.takeUnless { it.isOneShot() || it.isDuplex() }?.let { body ->
            val buffer = Buffer()
            body.writeTo(buffer)
            val s = buffer.readUtf8()
            val limit = 8192
            if (s.length > limit) s.substring(0, limit) + "...(truncated)" else s
        }
        RequestTrace.current.record(url, request.method, body, null)
        val response = chain.proceed(request)
        RequestTrace.current.record(url, request.method, body, response.header("x-tid"))
        return response
    }
}

/*
 * Wraps one sub-order confirm request so the caller gets a BaseModel back unless the coroutine is
 * cancelled. invoke sends shop_id and sub_order_id through repository.orderApi. A reply with a
 * nonzero code is reported as phase 2, using request details read from
 * RequestTrace.CurrentRequest, and the trace is then cleared. Any other thrown Throwable is
 * reported as phase 1 and turned into a response by ApiException. For an HttpException, the
 * request details come from the raw OkHttp request, a 401 may end the session, and the x-tid
 * header and up to 8192 bytes of error body are added to the report.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs the sub-order confirm call and hands back a BaseModel unless cancelled: any other Throwable is
 * reported and converted to a response, not rethrown.
 */
internal class SubOrderConfirmErrorHandler(
    private val repository: OrderRepository,
    private val shopId: String,
    private val subOrderId: String
) {
    /**
     * Returns the server reply unchanged when one arrives, even with a nonzero code. Only thrown
     * failures are replaced by a response built from ApiException.
     */
    suspend operator fun invoke(): BaseModel<Any> {
        return try {
            val body = mapOf("shop_id" to shopId, "sub_order_id" to subOrderId)
            val response = repository.orderApi.subOrderConfirm(body)
            // The trace is read after subOrderConfirm returns, but its values are used only when
            // the code is nonzero.
            val trace = RequestTrace.CurrentRequest
            val requestUrl = trace.url()
            val requestMethod = trace.method()
            val requestBody = trace.body()
            // Code 0 counts as success. Any other value, for example 1001, is reported as phase 2
            // with upload = true and still returned to the caller.
            if (response.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to response.code,
                        "msg" to response.msg,
                        "reason" to response.reason,
                        "data" to response.data,
                        "xid" to trace.xid(),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                // clear() runs only on this failure path. After a successful reply the trace is
                // left as it was.
                trace.clear()
            }
            response
        } catch (throwable: Throwable) {
            // Rethrowing cancellation keeps coroutine cancellation working. Swallowing it would
            // let a cancelled caller carry on with a synthesized error response.
            if (throwable is CancellationException) throw throwable
            throwable.printStackTrace()
            // Only an HttpException carries a raw request. For any other throwable, URL, method
            // and body start as null and the trace fallback below applies.
            val httpException = throwable as? HttpException
            var requestUrl = httpException?.response()?.raw()?.request?.url?.toString()
            var requestMethod = httpException?.response()?.raw()?.request?.method
            var requestBody = requestBodyText(httpException?.response()?.raw()?.request?.body)
            // The fallback checks only the URL. When the URL is missing, all three values are
            // replaced from the trace.
            if (requestUrl == null) {
                val trace = RequestTrace.CurrentRequest
                requestUrl = trace.url()
                requestMethod = trace.method()
                requestBody = trace.body()
            }
            // Non-HTTP throwables yield the pair (null, null), so httpMsg is null and xid falls
            // back to the trace.
            val (tid, httpMsg) = if (throwable is HttpException) {
                if (throwable.code() == 401) {
                    val requestAuth = throwable.response()?.raw()?.request?.header("Authorization")
                    // A missing Authorization header gives null, which never equals the cached
                    // token. A header without the Bearer prefix is compared as it stands.
                    val requestToken = requestAuth?.removePrefix("Bearer ")
                    val currentToken = SessionCache.userToken
                    // Only a 401 for the token currently in use invalidates the session
                    if (requestToken == currentToken && currentToken.isNotEmpty()) {
                        SessionManager.onUnauthorized()
                    } else {
                        // A 401 carrying a stale or empty token leaves the session alone. It is
                        // reported without the upload flag, with both tokens passed through
                        // maskToken.
                        ErrorReporter.report(
                            "Exception",
                            mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to maskToken(requestToken),
                                "currentToken" to maskToken(currentToken),
                                "requestUrl" to (requestUrl ?: ""),
                                "requestMethod" to (requestMethod ?: ""),
                                "requestBody" to (requestBody ?: ""),
                                "stackTrack" to ErrorReporter.stackTrace()
                            )
                        )
                    }
                }
                // When the x-tid response header is present, it is used in place of the trace xid
                // in the phase 1 report.
                val tid = throwable.response()?.headers()?.get("x-tid")
                tid to readErrorBody(throwable)
            } else {
                null to null
            }
            // The returned BaseModel is built entirely by ApiException, whatever the type of
            // throwable.
            val apiException = ApiException.from(throwable)
            val response = apiException.toResponse()
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to throwable::class.java.simpleName,
                    "e.code" to if (throwable is HttpException) throwable.code() else "",
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (tid ?: RequestTrace.CurrentRequest.xid()),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // Clearing happens after the report, so the trace xid fallback is still readable while
            // the report map is built.
            RequestTrace.CurrentRequest.clear()
            response
        }
    }

    /**
     * Shows at most the last four characters. For example, "abcdef123" becomes "***f123", "ab12"
     * becomes "****", an empty token stays empty and null stays null.
     */
    private fun maskToken(token: CharSequence?): String? =
        token?.let { if (it.length <= 4) "*".repeat(it.length) else "***" + it.takeLast(4) }

    /**
     * Writes the OkHttp body into a new Buffer and decodes it as UTF-8. The limit counts chars,
     * not bytes, so 10000 chars become the first 8192 plus "...(truncated)". A null body, or any
     * Exception, gives null.
     */
    private fun requestBodyText(body: RequestBody?): String? {
        return try {
            body?.let {
                val buffer = Buffer()
                it.writeTo(buffer)
                val raw = buffer.readString(Charsets.UTF_8)
                if (raw.length > 8192) {
                    raw.take(8192) + "...(truncated)"
                } else {
                    raw
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A single source.read returns at most the requested bytes, and possibly fewer. With
     * contentLength 300 it asks for 300; with -1 (unknown) it asks for 8192. An empty or exhausted
     * source gives "". use closes the source, so this body cannot be read a second time.
     */
    private fun readErrorBody(exception: HttpException): String? {
        return try {
            val body = exception.response()?.errorBody() ?: return null
            body.source().use { source ->
                val buffer = Buffer()
                val maxBytes = 8192L
                val contentLength = body.contentLength()
                val readBytes = if (contentLength >= 0) minOf(maxBytes, contentLength) else maxBytes
                source.read(buffer, readBytes)
                buffer.readUtf8()
            }
        } catch (e: Exception) {
            null
        }
    }
}

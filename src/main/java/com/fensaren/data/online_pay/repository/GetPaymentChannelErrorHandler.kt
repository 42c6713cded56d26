/*
 * Fetches payment channels for a shop, channel type and language, and returns any failure other
 * than cancellation as a BaseModel after reporting it to ErrorReporter. A thrown error is reported
 * as phase 1 and replaced by the model from ApiException.toResponse. A returned result with a
 * non-zero code is reported as phase 2 and passed back as it is. Request details come from the raw
 * OkHttp request on HTTP errors and from RequestTrace otherwise.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.online_pay.model.PaymentChannelModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The three constructor strings are passed unchanged to onlinePayApi.getPaymentChannel on every
 * execute call.
 */
class GetPaymentChannelErrorHandler(
    private val repository: OnlinePayRepository,
    private val shopId: String,
    private val channelType: String,
    private val language: String,
) {
    // Keeps only the last characters so that tokens do not end up in the remote log.
    private fun maskToken(token: CharSequence?): String? =
        token?.let { if (it.length <= 4) "*".repeat(it.length) else "***" + it.takeLast(4) }

    /**
     * Each call makes a new request. Every report is built from local variables plus RequestTrace,
     * which is read before it is cleared.
     */
    suspend fun execute(): BaseModel<BaseListModel<PaymentChannelModel>> {
        var requestURL: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        // Assigned only in try. Since the catch block always rethrows or returns, the compiler
        // accepts the final return.
        val result: BaseModel<BaseListModel<PaymentChannelModel>>
        try {
            result = repository.onlinePayApi.getPaymentChannel(shopId, channelType, language)
            // Captured only after a successful call, for the phase-2 report below.
            requestURL = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        } catch (t: Throwable) {
            // Cancellation passes straight through and is never reported or converted.
            if (t is CancellationException) throw t
            t.printStackTrace()
            val xid: String?
            val httpMsg: String?
            if (t is HttpException) {
                // Prefers the request OkHttp actually sent, taken from the failed response, over
                // RequestTrace.
                val requestSnapshot = t.response()?.raw()?.request
                requestURL = requestSnapshot?.url?.toString()
                requestMethod = requestSnapshot?.method
                // The body is decoded as UTF-8 and capped at 8192 characters, so a 9000-character
                // body keeps 8192 characters plus "...(truncated)". A missing body or any
                // exception yields null.
                requestBody = try {
                    val bodySnapshot = requestSnapshot?.body
                    if (bodySnapshot != null) {
                        okio.Buffer().also { bodySnapshot.writeTo(it) }.readString(Charsets.UTF_8).let { s ->
                            if (s.length > 8 * 1024) s.substring(0, 8 * 1024) + "...(truncated)" else s
                        }
                    } else null
                } catch (e: Exception) {
                    null
                }
            }
            // The RequestTrace fallback covers non-HTTP throwables and HTTP errors with no raw
            // request.
            if (requestURL == null) {
                requestURL = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                requestBody = RequestTrace.current.body()
            }
            // A 401 counts only if its bearer token equals the non-empty current
            // SessionCache.userToken. Otherwise the reply is treated as stale and only logged with
            // masked tokens, leaving the current session untouched.
            if (t is HttpException && t.code() == 401) {
                val httpExceptionToken = t.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val userToken = SessionCache.userToken
                if (httpExceptionToken != userToken || userToken.length <= 0) {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(httpExceptionToken),
                            "currentToken" to maskToken(userToken),
                            "requestUrl" to (requestURL ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                } else {
                    SessionManager.onUnauthorized()
                }
            }
            // The x-tid header wins here. Without it, the report later falls back to
            // RequestTrace.current.xid().
            if (t is HttpException) {
                xid = t.response()?.headers()?.get("x-tid")
                httpMsg = try {
                    // Reads at most min(8192, contentLength) bytes in a single read, or 8192 when
                    // the length is -1. An absent error body or any exception leaves httpMsg null.
                    t.response()?.errorBody()?.source()?.use { src ->
                        val buf = okio.Buffer()
                        val length: Long = t.response()?.errorBody()?.contentLength() ?: 0L
                        val maxAllow: Long = 8 * 1024
                        src.read(buf, if (length >= 0) minOf(maxAllow, length) else maxAllow)
                        buf.readUtf8()
                    }
                } catch (e: Exception) {
                    null
                }
            } else {
                xid = null
                httpMsg = null
            }
            // The model that is returned comes from this mapping. Its code, msg and the error type
            // name all appear in the report.
            val err = ApiException.from(t)
            val model: BaseModel<BaseListModel<PaymentChannelModel>> = err.toResponse()
            ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 1,
                    "exception" to t.javaClass.simpleName,
                    "e.code" to if (t is HttpException) t.code() else "",
                    "code" to model.code,
                    "msg" to model.msg,
                    "httpMsg" to httpMsg,
                    "type" to err.type.name,
                    "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: RequestTrace.current.xid()),
                    "requestUrl" to (requestURL ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            // Must follow the report, which reads RequestTrace.current.xid() for the fallback xid.
            RequestTrace.clear()
            return model
        }
        // Only a non-zero code marks a failed result. The data and reason go into the report along
        // with the request fields captured after the call.
        if (result.code != 0) {
            ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to RequestTrace.current.xid(),
                    "requestUrl" to (requestURL ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            // Cleared only when a failure was reported. A code-0 result leaves RequestTrace as it
            // is.
            RequestTrace.clear()
        }
        return result
    }
}

/*
 * Calls the coupon redeem endpoint through crmApi and turns every outcome into a BaseModel,
 * reporting failures to ErrorReporter. After a successful call the request URL, method and body
 * are read from RequestTrace.CurrentRequest. After a thrown error they come from the
 * HttpException's raw request when there is one, otherwise from the trace. A 401 whose Bearer
 * token equals the current SessionCache token calls SessionManager.onUnauthorized; any other 401
 * is only logged with masked tokens. Both failure paths clear RequestTrace.CurrentRequest after
 * reporting, so the trace is read before that clear.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import okio.Buffer
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Never throws for a failed call: any Throwable except a cancellation, which is rethrown, becomes
 * an error BaseModel built by ApiException,
 * and a body with a non-zero code is reported and then returned as is.
 */
suspend fun CRMRepository.redeemCouponRequest(params: Map<String, Any>): BaseModel<Any> {
    val log = ErrorReporter
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    // Request details are copied out of the trace as soon as the call returns, so the phase 2
    // report below still has them.
    val result = try {
        crmApi.couponRedeem(params).also {
            val trace = RequestTrace.CurrentRequest
            reqUrl = trace.url()
            reqMethod = trace.method()
            reqBody = trace.body()
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown before any logging, so coroutine cancellation keeps propagating
        // instead of becoming an error response.
        if (e is CancellationException) throw e
        e.printStackTrace()
        if (e is HttpException) {
            val rawRequest = e.response()?.raw()?.request
            reqUrl = rawRequest?.url?.toString()
            reqMethod = rawRequest?.method
            // The body is written into a buffer and cut to 8192 characters: a 10000-character body
            // is reported as its first 8192 characters plus the truncation marker. A failure while
            // writing leaves the body null instead of aborting the error path.
            reqBody = try {
                rawRequest?.body?.let { rb ->
                    val buffer = Buffer()
                    rb.writeTo(buffer)
                    val text = buffer.readString(Charsets.UTF_8)
                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                }
            } catch (_: Exception) { null }
        }
        // Non-HTTP errors, and an HttpException without a raw request, fall back to the trace for
        // URL, method and body.
        if (reqUrl == null) {
            val trace = RequestTrace.CurrentRequest
            reqUrl = trace.url()
            reqMethod = trace.method()
            reqBody = trace.body()
        }

        val (xid, httpMsg) = if (e is HttpException) {
            // A 401 only invalidates the session when it was sent with the current token.
            if (e.code() == 401) {
                // removePrefix leaves a header without the Bearer prefix unchanged, and a missing
                // header gives null, which never equals the current token.
                val reqToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val current = SessionCache.userToken
                // Requiring a non-empty current token means a 401 received while no token is
                // stored is only logged.
                if (reqToken == current && current.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    log.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(reqToken),
                            "currentToken" to maskToken(current),
                            "requestUrl" to (reqUrl ?: ""),
                            "requestMethod" to (reqMethod ?: ""),
                            "requestBody" to (reqBody ?: ""),
                            "stackTrack" to log.stackTrace(),
                        ),
                    )
                }
            }
            val resp = e.response()
            val xidFromHeader = resp?.headers()?.get("x-tid")
            val msg = try {
                val body = resp?.errorBody()
                body?.source()?.use { source ->
                    val buffer = Buffer()
                    val len = body.contentLength()
                    // Reads at most 8192 bytes of the error body, or fewer when the known
                    // contentLength is smaller; an unknown length of -1 uses the 8192 cap. Any
                    // read failure gives a null message.
                    source.read(buffer, if (len >= 0) minOf(8192L, len) else 8192L)
                    buffer.readUtf8()
                }
            } catch (_: Exception) { null }
            Pair(xidFromHeader, msg)
        } else {
            Pair(null, null)
        }

        // The code and msg returned to the caller come from ApiException, not from the HTTP error
        // body, which is only reported as httpMsg.
        val apiException = ApiException.from(e)
        val errResponse = apiException.toResponse()
        val causeName = e.cause?.javaClass?.simpleName ?: "null"

        // Phase 1 marks a thrown failure; the x-tid response header is preferred over the trace's
        // xid.
        log.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errResponse.code,
                "msg" to errResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to causeName,
                "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to log.stackTrace(),
            ),
            upload = true,
        )
        // The trace is cleared only after the report, because the report may still read its xid.
        RequestTrace.CurrentRequest.clear()
        return errResponse
    }

    // A body that decoded but carries a non-zero code is reported as phase 2 and still returned
    // unchanged to the caller.
    if (result.code != 0) {
        val trace = RequestTrace.CurrentRequest
        log.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to trace.xid(),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to log.stackTrace(),
            ),
            upload = true,
        )
        trace.clear()
    }
    return result
}

// Keeps only the last characters of a token so that reports never carry the full credential.
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length <= 8) "***" else "***" + it.takeLast(4) }

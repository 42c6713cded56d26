/*
 * Sends a coupon through crmApi.couponSend and always hands the caller a BaseModel, logging every
 * failure to ErrorReporter with as much request detail as can be recovered. URL, method and body
 * come from RequestTrace.CurrentRequest when the call succeeds, and from the HttpException's raw
 * request, with the trace as fallback, when it throws. A 401 ends the session only if its Bearer
 * token matches SessionCache.userToken; stale or empty tokens are logged in masked form. The trace
 * is cleared after each failure report, so it is read first.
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
 * Mirrors the redeem request. Every Throwable but a cancellation is turned into an error
 * BaseModel, and a body with a non-zero code is reported before it is returned.
 */
suspend fun CRMRepository.sendCouponRequest(params: Map<String, Any>): BaseModel<Any> {
    val log = ErrorReporter
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    // The trace is read right after the call returns, so a non-zero code can later be reported
    // with this request's details.
    val result = try {
        crmApi.couponSend(params).also {
            val trace = RequestTrace.CurrentRequest
            reqUrl = trace.url()
            reqMethod = trace.method()
            reqBody = trace.body()
        }
    } catch (e: Throwable) {
        // Rethrowing cancellation first keeps a cancelled coroutine cancelled instead of turning
        // it into an error model.
        if (e is CancellationException) throw e
        e.printStackTrace()
        if (e is HttpException) {
            val rawRequest = e.response()?.raw()?.request
            reqUrl = rawRequest?.url?.toString()
            reqMethod = rawRequest?.method
            // For example, a 9000-character body is kept as its first 8192 characters plus the
            // truncation marker. If writing the body throws, the body stays null and error
            // handling continues.
            reqBody = try {
                rawRequest?.body?.let { rb ->
                    val buffer = Buffer()
                    rb.writeTo(buffer)
                    val text = buffer.readString(Charsets.UTF_8)
                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                }
            } catch (_: Exception) { null }
        }
        // Reached for non-HTTP throwables, or when the HttpException has no raw request, so the
        // trace supplies the details.
        if (reqUrl == null) {
            val trace = RequestTrace.CurrentRequest
            reqUrl = trace.url()
            reqMethod = trace.method()
            reqBody = trace.body()
        }

        val (xid, httpMsg) = if (e is HttpException) {
            // A 401 only invalidates the session when it was sent with the current token.
            if (e.code() == 401) {
                // A request sent without an Authorization header yields null here, which can never
                // match the current token.
                val reqToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val current = SessionCache.userToken
                // An empty current token never signs the user out, even if the request also
                // carried an empty token.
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
                    // The read is capped at 8192 bytes; a smaller known contentLength limits it
                    // further, and -1 for unknown keeps the cap. Errors give a null message.
                    source.read(buffer, if (len >= 0) minOf(8192L, len) else 8192L)
                    buffer.readUtf8()
                }
            } catch (_: Exception) { null }
            Pair(xidFromHeader, msg)
        } else {
            Pair(null, null)
        }

        // The error BaseModel returned to the caller is built from ApiException; the raw HTTP
        // error text only goes into the report as httpMsg.
        val apiException = ApiException.from(e)
        val errResponse = apiException.toResponse()
        val causeName = e.cause?.javaClass?.simpleName ?: "null"

        // Phase 1 is the thrown-error report; the response's x-tid header wins over the trace's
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
        // Clearing comes after reporting because the report may fall back to the trace's xid.
        RequestTrace.CurrentRequest.clear()
        return errResponse
    }

    // A non-zero code means the server answered but refused; it is logged as phase 2 and the body
    // is returned unchanged.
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

/*
 * Turns the outcome of an online-pay API call into a BaseModel and reports problems through
 * ErrorReporter. handleApiSuccess takes a model the server returned and reports it as phase 2 when
 * its code is non-zero. handleApiFailure takes a thrown error, maps it through ApiException to the
 * model the caller receives, and reports it as phase 1. Both read request details from the shared
 * RequestTrace.CurrentRequest and clear it after reporting, so each must run while that trace
 * still describes the call being handled. A 401 can also end the session through SessionManager.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import okio.Buffer
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException

/**
 * The model is returned unchanged on every path but one: if reading the trace throws, the result
 * of handleApiFailure is returned instead.
 */
internal fun <T> handleApiSuccess(model: BaseModel<T>): BaseModel<T> {
    val req = RequestTrace.CurrentRequest
    var requestUrl: String? = null
    var requestMethod: String? = null
    // The URL and method are assigned inside the try so that a throw from body() still passes them
    // on.
    val requestBody = try {
        requestUrl = req.url()
        requestMethod = req.method()
        req.body()
    } catch (e: Throwable) {
        // A failure while reading the trace is reported like a failed call, with what was read so far
        return handleApiFailure(e, requestUrl, requestMethod)
    }
    // A non-zero code means the server answered but rejected the call; only then is a report sent
    // and the trace cleared.
    if (model.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to req.xid(),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        req.clear()
    }
    return model
}

/**
 * tracedUrl and tracedMethod carry what handleApiSuccess read before its trace failed; the
 * wrappers pass neither.
 */
internal fun <T> handleApiFailure(
    e: Throwable,
    tracedUrl: String? = null,
    tracedMethod: String? = null
): BaseModel<T> {
    e.printStackTrace()
    var requestUrl: String? = tracedUrl
    var requestMethod: String? = tracedMethod
    var requestBody: String? = null
    var xid: String? = null
    var httpMsg: String? = null
    if (e is HttpException) {
        // For HTTP errors the raw OkHttp request replaces the traced URL and method, with null
        // when there is no raw request.
        val request = e.response()?.raw()?.request
        requestUrl = request?.url?.toString()
        requestMethod = request?.method
        requestBody = try {
            request?.body?.let { body ->
                val buffer = okio.Buffer()
                body.writeTo(buffer)
                val b = buffer.readString(Charsets.UTF_8)
                // A 10000-character body keeps its first 8192 characters plus the truncation
                // marker.
                if (b.length > 8192) b.substring(0, 8192) + "...(truncated)" else b
            }
        } catch (_: Exception) {
            null
        }
    }
    // The shared trace is used only when neither the caller nor the HTTP response supplied a URL.
    if (requestUrl == null) {
        val req = RequestTrace.CurrentRequest
        requestUrl = req.url()
        requestMethod = req.method()
        requestBody = req.body()
    }
    if (e is HttpException) {
        if (e.code() == 401) {
            val respToken = e.response()?.raw()?.request?.header("Authorization")
                ?.removePrefix("Bearer ")
            val currToken = SessionCache.userToken
            // Only a 401 for the current, non-empty token invalidates the session
            if (respToken != currToken || currToken.isNullOrEmpty()) {
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(respToken),
                        "currentToken" to maskToken(currToken),
                        "requestUrl" to requestUrl.orEmpty(),
                        "requestMethod" to requestMethod.orEmpty(),
                        "requestBody" to requestBody.orEmpty(),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            } else {
                SessionManager.onUnauthorized()
            }
        }

        // The server's x-tid header takes precedence over the trace's xid in the report below.
        xid = e.response()?.headers()?.get("x-tid")
        httpMsg = try {
            e.response()?.errorBody()?.use { eb ->
                val source = eb.source()
                val buffer = okio.Buffer()
                val contentLength = eb.contentLength()
                // At most 8192 bytes of the error body are read, fewer when a smaller content
                // length is known; use closes the body afterwards.
                source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                buffer.readUtf8()
            }
        } catch (_: Exception) {
            null
        }
    }
    // Callers get resp from ApiException's mapping, so they see its code and msg rather than the
    // raw exception.
    val type = ApiException.from(e)
    val resp = type.toResponse()
    val cause = e.cause?.javaClass?.simpleName ?: "null"
    val req = RequestTrace.CurrentRequest
    ErrorReporter.report(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to httpMsg,
            "type" to type.type.name,
            "cause" to cause,
            "xid" to (xid ?: req.xid()),
            "requestUrl" to requestUrl.orEmpty(),
            "requestMethod" to requestMethod.orEmpty(),
            "requestBody" to requestBody.orEmpty(),
            "stackTrace" to ErrorReporter.stackTrace()
        ),
        upload = true
    )
    // The trace is cleared only after the report, because the xid fallback above reads the same
    // trace.
    req.clear()
    return resp
}

// Keeps only a short tail of a token so that reports can tell tokens apart without exposing them
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length > 8) "***" + it.takeLast(4) else if (it.isEmpty()) "" else "***" }

/*
 * Fetches a shop's call-service entry configuration and returns every outcome as a BaseModel, so
 * callers receive a model even when the call throws. A returned response with a nonzero code is
 * logged as a phase 2 apiError using the URL, method and body captured by RequestTrace. A thrown
 * error goes to the private handler, which collects request details, handles 401 session expiry,
 * logs a phase 1 apiError and builds the response through ApiException. Both error paths reset
 * RequestTrace after logging.
 */
package com.fensaren.data.manage.repository

import com.fensaren.data.manage.model.CallServiceEntrySettingModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException
import kotlin.text.Charsets
import okio.Buffer
import retrofit2.HttpException

/**
 * The server response is returned unchanged whenever the call returns, even with a nonzero code;
 * only a thrown call is replaced by a model built from the error.
 */
suspend fun CallServiceRepository.getCallServiceEntryConfig(shopId: String): BaseModel<CallServiceEntrySettingModel> {
    var url: String? = null
    var method: String? = null
    val response: BaseModel<CallServiceEntrySettingModel>
    val requestInfo = RequestTrace
    val body: String?
    try {
        response = api.getCallServiceEntryConfig(shopId)
        // The trace is read only after the call returns, so on a throw url and method stay null
        // and the handler does its own lookups.
        url = requestInfo.url()
        method = requestInfo.method()
        body = requestInfo.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        return handleCallServiceEntryConfigError(e, url, method)
    }

    // Code 0 counts as success, so it is neither logged nor followed by a trace reset.
    if (response.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to requestInfo.xid(),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (body ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        requestInfo.clear()
    }

    return response
}

/**
 * Turns a thrown error into a response model and logs it, taking request details first from the
 * HttpException and then from RequestTrace.
 */
private fun CallServiceRepository.handleCallServiceEntryConfigError(
    e: Throwable,
    tracedUrl: String?,
    tracedMethod: String?
): BaseModel<CallServiceEntrySettingModel> {
    e.printStackTrace()
    
    // 1. Log to Console (printStackTrace above)
    
    var httpUrl: String? = tracedUrl
    var httpMethod: String? = tracedMethod
    var httpBody: String? = null
    
    if (e is HttpException) {
        val response = e.response()
        val raw = response?.raw()
        val request = raw?.request
        // When the exception carries a response, its URL and method replace the traced values,
        // even if they come back null.
        httpUrl = request?.url?.toString()
        httpMethod = request?.method
        if (request != null) {
            try {
                val requestBody = request.body
                if (requestBody != null) {
                    val buffer = Buffer()
                    requestBody.writeTo(buffer)
                    httpBody = buffer.readString(Charsets.UTF_8)
                    // Bodies longer than 8192 characters keep their first 8192 plus a marker, so a
                    // 10000-character body is logged as 8192 characters and the suffix.
                    if (httpBody.length > 8192) {
                        httpBody = httpBody.substring(0, 8192) + "...(truncated)"
                    }
                }
            } catch (ignored: Exception) {
                // A body that cannot be written out is logged as empty, so the handler still goes
                // on.
                httpBody = null
            }
        }
    }

    // Fallback to RequestTrace if request is not available (e.g. network error)
    if (httpUrl == null) {
        // This runs only when no URL was found, and then it also replaces the method and body with
        // traced values.
        val traceInfo = RequestTrace
        httpUrl = traceInfo.url()
        httpMethod = traceInfo.method()
        httpBody = traceInfo.body()
    }

    var currentHttpMsg: String? = null
    var xid: String? = null
    
    if (e is HttpException) {
        val response = e.response()
        
        // 2. Log session-related stuff (401)
        if (e.code() == 401) {
            // The failed request's Authorization header, without its Bearer prefix, is compared
            // with the cached token.
            val requestTokenFor401 = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // 竞态条件检测：只有当 requestToken 不为空且与 currentToken 一致时，才触发 Session 过期
            if (requestTokenFor401 == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // Only the token tails are logged
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestTokenFor401?.takeLast(6),
                        "currentToken" to currentToken.takeLast(6),
                        "requestUrl" to (httpUrl ?: ""),
                        "requestMethod" to (httpMethod ?: ""),
                        "requestBody" to (httpBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }


        val headers = response?.headers()

        // When this header is absent, the log falls back to RequestTrace.xid().
        xid = headers?.get("x-tid")
        // Reads at most 8192 bytes of the error body
        currentHttpMsg = try {
            val source = e.response()?.errorBody()?.source()
            source?.use {
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // At most min(8192, contentLength) bytes are requested, and an unknown length of
                // -1 asks for 8192. A single read may return fewer bytes.
                it.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                buffer.readUtf8()
            }
        } catch (ignored: Exception) {
            null
        }
    }

    // The status code and message come from ApiException, whatever the HTTP details were.
    val apiException = ApiException.from(e)
    val response = apiException.toResponse()
    
    // 3. Report the error
    ErrorReporter.report(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to currentHttpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: RequestTrace.xid()),
            "requestUrl" to (httpUrl ?: ""),
            "requestMethod" to (httpMethod ?: ""),
            "requestBody" to (httpBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ),
        upload = true
    )

    // The reset comes after the log so the logged fields still describe this request.
    RequestTrace.current.clear()
    return response
}

/*
 * Sends a new customer to the CRM API on the IO dispatcher and returns a BaseModel for every
 * outcome except cancellation, which is rethrown. URL, method and body of the request are gathered
 * first, from RequestTrace after a successful call or from the failed HTTP request itself, so that
 * error reports can show what was sent. A thrown error is reported as phase 1 and turned into a
 * response by ApiException. A reply whose code is not 0 is reported as phase 2 and returned
 * unchanged. RequestTrace is cleared after either report.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * The three nullable locals are filled on whichever path runs and then read by both report maps.
 */
suspend fun CRMRepository.createCustomer(customerModel: CustomerModel): BaseModel<CustomerModel> = withContext(Dispatchers.IO) {
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val result = try {
        // The trace is read only after the call returns, so it describes the request just sent; if
        // the call throws, the catch block fills these values instead.
        val response = crmApi.createCustomer(customerModel)
        val trace = RequestTrace.current
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
        response
    } catch (e: Throwable) {
        // Rethrowing lets the coroutine stop normally; catching cancellation here would turn a
        // cancelled job into an error response.
        if (e is CancellationException) throw e
        e.printStackTrace()
        var httpMsg: String? = null
        var xid: String? = null

        if (e is HttpException) {
            // 提取真实请求信息
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = okio.Buffer()
                    // The body is serialized again into a buffer; if that fails, requestBody is
                    // just null and the original error is still handled.
                    body.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    // A 10000-character body, for example, is kept as its first 8192 characters
                    // plus the truncated marker.
                    if (bodyStr.length > 8192) bodyStr.substring(0, 8192) + "...(truncated)" else bodyStr
                }
            } catch (ex: Exception) {
                null
            }
        }

        // 如果 HttpException 中拿不到，降级到 RequestTrace
        if (requestUrl == null) {
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }

        if (e is HttpException) {
            if (e.code() == 401) {
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // The session is ended only when the token this request carried equals the
                // current, non-empty token. A reply to a request sent with an older token, or with
                // no Authorization header (requestToken null), is only reported, so it cannot log
                // out a newer session.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // only token suffixes are reported
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // This header value takes precedence over the trace's xid in the phase-1 report.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // An unknown length of -1 reads up to 8192 bytes, a length of 300 reads 300,
                    // and 20000 is capped at 8192.
                    val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }
        // The caller gets the same result type on failure as on success, built from the error's
        // classification.
        val ex = ApiException.from(e)
        val response: BaseModel<CustomerModel> = ex.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to ex.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.current.clear()
        // Leaving withContext here skips the phase-2 check, so a thrown failure is reported once.
        return@withContext response
    }
    // A reply that arrived but carries a non-zero code counts as a business error: it is reported
    // and still handed back unchanged for the caller to act on.
    if (result.code != 0) {
        val trace = RequestTrace.current
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to trace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        trace.clear()
    }
    // With code 0 nothing is reported and the trace is not cleared.
    result
}

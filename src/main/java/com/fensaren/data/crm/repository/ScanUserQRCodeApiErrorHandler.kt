/*
 * Sends the QR-code scan for one CRM user id and turns every non-cancellation failure into a
 * BaseModel instead of an exception. Thrown errors pass through ApiException.from and are reported
 * as phase 1, with request details taken from the HttpException's raw request or else from
 * RequestTrace, and the converted model is returned. A parsed response with a non-zero code is
 * reported as phase 2 and returned as it is. A 401 ends the session only when the rejected bearer
 * token matches SessionCache.userToken.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ConnectionValidity
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Callers receive a value in every non-cancelled case, so they must inspect code rather than catch
 * errors.
 */
suspend fun CRMRepository.scanUserQRCodeApiErrorHandler(crmUserId: String): BaseModel<Any> {
    val response: BaseModel<Any>
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // Read once before the call and reused after it, both for the success-path details and for the
    // phase-2 xid.
    val current = RequestTrace.CurrentRequest
    try {
        response = crmApi.scanUserQRCode(crmUserId)
        requestUrl = current.url()
        requestMethod = current.method()
        requestBody = current.body()
    } catch (requestException: Throwable) {
        // Letting CancellationException escape keeps structured cancellation working; every other
        // Throwable is handled below.
        if (requestException is CancellationException) throw requestException
        requestException.printStackTrace()
        val httpException = requestException as? HttpException
        // 先从HTTP异常中提取请求信息，取不到时使用当前请求信息
        var finalRequestUrl = requestUrl
        var finalRequestMethod = requestMethod
        var finalRequestBody: String? = null
        if (httpException != null) {
            val httpRequest = httpException.response()?.raw()?.request
            finalRequestUrl = httpRequest?.url?.toString()
            finalRequestMethod = httpRequest?.method
            // Any exception while copying the request body yields null rather than interrupting
            // the report.
            finalRequestBody = (try {
                httpRequest?.body?.let { requestBody ->
                    val buffer = Buffer()
                    requestBody.writeTo(buffer)
                    val fullString = buffer.readString(Charsets.UTF_8)
                    // A 9000-character body is cut to 8192 characters, and "...(truncated)" is
                    // appended to mark the cut.
                    if (fullString.length > 8192) {
                        fullString.substring(0, 8192) + "...(truncated)"
                    } else {
                        fullString
                    }
                }
            } catch (_: Exception) {
                null
            })
        }
        // Non-HTTP failures always take this branch, so their URL, method and body come from the
        // trace.
        if (finalRequestUrl == null) {
            val trace = RequestTrace.CurrentRequest
            finalRequestUrl = trace.url()
            finalRequestMethod = trace.method()
            finalRequestBody = trace.body()
        }
        var xTid: String? = null
        var httpMsg: String? = null
        if (httpException != null) {
            // 只有在非旧请求时才通知 api 层
            if (httpException.code() == 401) {
                val requestToken = httpException.response()?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // The session is dropped only if the token this request carried is the live,
                // non-empty one. A 401 answering a token that has since been replaced is logged
                // and ignored.
                if (requestToken == currentToken && currentToken.length > 0) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.take(6)?.plus("***"),
                            "currentToken" to currentToken.take(6) + "***",
                            "requestUrl" to (finalRequestUrl ?: ""),
                            "requestMethod" to (finalRequestMethod ?: ""),
                            "requestBody" to (finalRequestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            xTid = httpException.response()?.headers()?.get("x-tid")
            httpMsg = try {
                httpException.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                    // 最多读取 8KB 的错误响应体
                    val maxBytes = if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, maxBytes)
                    buffer.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }
        // The same ApiException feeds both the returned error model and the "type" field of the
        // report.
        val apiError = ApiException.from(requestException)
        val errorResponse: BaseModel<Any> = apiError.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to requestException.javaClass.simpleName,
                "e.code" to (if (httpException != null) httpException.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiError.type.name,
                "cause" to (requestException.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: RequestTrace.CurrentRequest.xid()),
                "requestUrl" to (finalRequestUrl ?: ""),
                "requestMethod" to (finalRequestMethod ?: ""),
                "requestBody" to (finalRequestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // This runs after the phase-1 report, so every trace lookup above still saw the request's
        // data.
        RequestTrace.current.clear()
        // 不抛出异常，返回默认错误值
        return errorResponse
    }
    // The response parsed successfully but carries a business error code; its msg, reason and data
    // are logged before it is handed back.
    if (response.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to current.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // Only a failing code clears the trace here; a zero code returns without touching it.
        current.clear()
    }
    return response
}

/*
 * Wraps the coupon-list call on crmApi so the caller always gets a model back. A thrown failure is
 * classified through ApiException, logged with the request's URL, method, body and trace id, and
 * converted into an error model. A returned model with a non-zero code is logged together with its
 * payload. Request details come first from the OkHttp request inside an HttpException and
 * otherwise from RequestTrace. A 401 whose bearer token equals the cached session token calls
 * SessionManager.onUnauthorized, while other 401s are only reported.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ConnectionValidity
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Never throws except on cancellation: any other failure from the call is reported and turned into
 * an error model, and a parsed response with a non-zero code is reported and returned unchanged.
 */
suspend fun CRMRepository.getUserCouponListApiErrorHandler(queryParams: Map<String, String>): BaseModel<BaseListModel<UserCouponListModel>> {
    val response: BaseModel<BaseListModel<UserCouponListModel>>
    // These three stay null unless the call returns, so inside the catch block they carry no
    // request details.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // Captured before the call; after a successful return the same trace object supplies the URL,
    // method, body and the xid used in the phase-2 report.
    val current = RequestTrace.CurrentRequest
    try {
        response = crmApi.getUserCouponList(queryParams)
        requestUrl = current.url()
        requestMethod = current.method()
        requestBody = current.body()
    } catch (requestException: Throwable) {
        // Cancellation is rethrown before anything else, so the coroutine stops instead of
        // receiving an error model and a spurious report.
        if (requestException is CancellationException) throw requestException
        requestException.printStackTrace()
        val httpException = requestException as? HttpException
        // 先从HTTP异常中提取请求信息，取不到时使用当前请求信息
        var finalRequestUrl = requestUrl
        var finalRequestMethod = requestMethod
        var finalRequestBody: String? = null
        if (httpException != null) {
            // The raw OkHttp request is the one actually sent, so its headers and body describe
            // what the server rejected.
            val httpRequest = httpException.response()?.raw()?.request
            finalRequestUrl = httpRequest?.url?.toString()
            finalRequestMethod = httpRequest?.method
            // A failure while serialising the body is swallowed to null, so the logging can never
            // replace the original error.
            finalRequestBody = (try {
                httpRequest?.body?.let { requestBody ->
                    val buffer = Buffer()
                    requestBody.writeTo(buffer)
                    val fullString = buffer.readString(Charsets.UTF_8)
                    // The limit counts characters: a 10000-character body is logged as its first
                    // 8192 characters followed by the "...(truncated)" marker.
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
        // Reached for every non-HTTP failure and for HTTP errors without a raw request, so those
        // reports use RequestTrace instead.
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
                // Example: the header "Bearer abc123" becomes "abc123", and if the session holds
                // "abc123" the session is ended. A missing header, a different token or an empty
                // session token goes to the report below instead.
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
            // This is the server's trace id; when the header is absent, the report falls back to
            // RequestTrace's xid.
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
        // The ApiException supplies the type name for the report and also builds the typed error
        // model returned below.
        val apiError = ApiException.from(requestException)
        val errorResponse: BaseModel<BaseListModel<UserCouponListModel>> = apiError.toResponse()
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
        // Clearing happens only after the report, so the fallback lookups above could still read
        // the trace.
        RequestTrace.current.clear()
        // 不抛出异常，返回默认错误值
        return errorResponse
    }
    // A non-zero code marks a server-side failure inside a parsed response; it is reported with
    // its payload but not converted.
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
                "requestBody" to (requestBody ?: "")
                    .let { it },
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared only on this path, so a zero-code response leaves it untouched.
        current.clear()
    }
    return response
}

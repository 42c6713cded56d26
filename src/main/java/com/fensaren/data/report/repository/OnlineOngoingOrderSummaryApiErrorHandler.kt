/*
 * Runs the online ongoing-order summary request for a start and end time and a set of shop IDs,
 * and always hands back a BaseModel instead of letting a failure escape, except a coroutine
 * cancellation. Request details for the reports come from RequestTrace.CurrentRequest after a
 * normal return, or from the failing HttpException's raw request, with the trace as a fallback. A
 * 401 ends the session through SessionManager only when the request's bearer token equals
 * SessionCache.userToken. Thrown failures are converted by ApiException and reported as phase 1;
 * returned models with a non-zero code are reported as phase 2. Each failure path clears the trace
 * once reporting is done.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.report.model.OnlineOngoingSummary
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.text.Charsets
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Same flow as the completed-order handler, but for the ongoing-order summary: every thrown
 * exception other than a cancellation becomes an error BaseModel and is reported.
 */
internal suspend fun onlineOngoingOrderSummaryApiErrorHandler(
    startTime: Long,
    endTime: Long,
    shopIds: List<String>,
): BaseModel<OnlineOngoingSummary> {
    // These three hold the request details across the try, the catch and the phase 2 report,
    // starting as null until one of those paths assigns them.
    var currentRequestUrl: String? = null
    var currentRequestMethod: String? = null
    var currentRequestBody: String? = null

    val response = try {
        ReportNetSource.getReportApi(null).onlineOngoingOrderSummary(
            params = mapOf(
                "start_time" to startTime,
                "end_time" to endTime,
                "shop_id_list" to shopIds
            )
        ).also {
            val request = RequestTrace.CurrentRequest
            currentRequestUrl = request.url()
            currentRequestMethod = request.method()
            currentRequestBody = request.body()
        }
    } catch (e: Throwable) {
        // Cancellation must not be swallowed here, because Throwable is caught and everything else
        // becomes an error model.
        if (e is CancellationException) throw e
        e.printStackTrace()

        val request = RequestTrace.CurrentRequest
        val isHttpException = e is HttpException

        // HttpException 时从异常对象本身取出 Request
        if (isHttpException) {
            // The raw response's request is the one the server actually answered, so its URL and
            // method describe the failing call.
            val httpRequest = (e as HttpException).response()?.raw()?.request
            currentRequestUrl = httpRequest?.url?.toString()
            currentRequestMethod = httpRequest?.method
            currentRequestBody = try {
                httpRequest?.body?.let {
                    // Bodies longer than 8192 characters are cut to 8192 and tagged
                    // "...(truncated)". A null body, or an exception from writeTo, gives null.
                    okio.Buffer().apply { it.writeTo(this) }.readString(Charsets.UTF_8)
                        .let { body ->
                            if (body.length > 8192) body.substring(
                                0,
                                8192
                            ) + "...(truncated)" else body
                        }
                }
            } catch (ignored: Exception) {
                null
            }
        } else {
            // Non-HTTP failures carry no request of their own, so the URL check below routes them
            // to the trace.
            currentRequestBody = null
        }

        // 取不到请求地址时，三项都以当前请求记录兜底
        val fromCurrentCall = currentRequestUrl == null
        // The URL alone decides the source: if it is null, the method and body also come from the
        // trace, even when a body was read from the exception.
        val finalRequestUrl = if (fromCurrentCall) request.url() else currentRequestUrl
        val finalRequestMethod = if (fromCurrentCall) request.method() else currentRequestMethod
        val finalRequestBody = if (fromCurrentCall) request.body() else currentRequestBody

        if (isHttpException && (e as HttpException).code() == 401) {
            val requestToken = e.response()?.raw()?.request?.header("Authorization")
                ?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken

            // For example, if a request went out with token A and the user has since logged in
            // with token B, the 401 is reported as stale and the new session is kept. If both
            // tokens are empty, the isNotEmpty check blocks the logout as well.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report("Exception", buildMap<String, Any?> {
                    put("msg", "收到旧请求或空请求的401，已忽略")
                    put("requestToken", maskToken(requestToken))
                    put("currentToken", maskToken(currentToken))
                    put("requestUrl", finalRequestUrl ?: "")
                    put("requestMethod", finalRequestMethod ?: "")
                    put("requestBody", finalRequestBody ?: "")
                    put("stackTrack", ErrorReporter.stackTrace())
                })
            }
        }

        val xid: String? = if (isHttpException) (e as HttpException).response()?.headers()?.get("x-tid") else null
        val httpMsg: String? = if (isHttpException) {
            try {
                (e as HttpException).response()?.errorBody()?.source()?.use { source ->
                    okio.Buffer().apply {
                        // Unknown length (negative) reads up to 8192 bytes; a known length caps
                        // the request, so 50 reads at most 50. Any failure while reading makes
                        // httpMsg null.
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // 长度未知（负数）时按上限读取
                        source.read(this, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    }.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
        } else {
            null
        }

        // The model returned to the caller is built from ApiException, so callers receive an error
        // BaseModel instead of an exception.
        val apiException = ApiException.from(e)
        val baseModelResponse = apiException.toResponse()

        ErrorReporter.report("apiError", buildMap<String, Any?> {
            put("phase", 1) // 1=抛异常, 2=响应失败
            put("exception", e.javaClass.simpleName)
            put("e.code", if (isHttpException) (e as HttpException).code() else "")
            put("code", baseModelResponse.code)
            put("msg", baseModelResponse.msg)
            put("httpMsg", httpMsg)
            put("type", apiException.type.name)
            put("cause", e.cause?.javaClass?.simpleName ?: "null")
            put("xid", xid ?: RequestTrace.CurrentRequest.xid())
            put("requestUrl", finalRequestUrl ?: "")
            put("requestMethod", finalRequestMethod ?: "")
            put("requestBody", finalRequestBody ?: "")
            put("stackTrace", ErrorReporter.stackTrace())
        }, upload = true)
        // The trace is cleared last, after the fallback values and the xid were taken from it.
        RequestTrace.CurrentRequest.clear()
        return baseModelResponse
    }

    val request = RequestTrace.CurrentRequest
    // Only a non-zero code is treated as a failed response. Its report reuses the details captured
    // in the also block, and the trace is cleared only in that case.
    if (response.code != 0) {
        ErrorReporter.report("apiError", buildMap<String, Any?> {
            put("phase", 2) // 1=抛异常, 2=响应失败
            put("code", response.code)
            put("msg", response.msg)
            put("reason", response.reason)
            put("data", response.data)
            put("xid", request.xid())
            put("requestUrl", currentRequestUrl ?: "")
            put("requestMethod", currentRequestMethod ?: "")
            put("requestBody", currentRequestBody ?: "")
            put("stackTrace", ErrorReporter.stackTrace())
        }, upload = true)
        request.clear()
    }

    return response
}

// 令牌只保留前几位，避免完整写入日志
private fun maskToken(token: CharSequence?): String? =
    if (token.isNullOrEmpty()) token?.toString() else "${token.take(6)}***"

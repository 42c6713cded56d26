/*
 * Fetches the online completed-order summary for a time range and a list of shop IDs, and turns
 * every outcome into a BaseModel, reporting failures through ErrorReporter. After a normal return,
 * the call's URL, method and body are captured from RequestTrace.CurrentRequest. When the call
 * throws an HttpException, they are taken from the exception's raw request instead. A thrown
 * exception other than a cancellation is reported as phase 1, ends the session on a matching 401,
 * and is converted through ApiException into the returned model. A returned model with a non-zero
 * code is reported as phase 2, and both failure paths clear the request trace afterwards.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.report.model.OnlineCompletedOrderSummary
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.text.Charsets
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun onlineCompletedOrderSummaryApiErrorHandler(
    startTime: Long,
    endTime: Long,
    shopIds: List<String>,
): BaseModel<OnlineCompletedOrderSummary> {
    // These are filled either by the also block after a normal return or by the catch branch, and
    // the phase 2 report reads them later, so they live outside the try.
    var currentRequestUrl: String? = null
    var currentRequestMethod: String? = null
    var currentRequestBody: String? = null

    val response = try {
        ReportNetSource.getReportApi(null).onlineCompletedOrderSummary(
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
        // Rethrown so coroutine cancellation keeps propagating; catching Throwable would otherwise
        // turn it into an error model and a phase 1 report.
        if (e is CancellationException) throw e
        e.printStackTrace()

        val request = RequestTrace.CurrentRequest
        val isHttpException = e is HttpException

        // HttpException 时从异常对象本身取出 Request
        if (isHttpException) {
            val httpRequest = (e as HttpException).response()?.raw()?.request
            currentRequestUrl = httpRequest?.url?.toString()
            currentRequestMethod = httpRequest?.method
            currentRequestBody = try {
                httpRequest?.body?.let {
                    // The body is copied into a Buffer and decoded as UTF-8. A 10000-character
                    // body keeps its first 8192 characters plus "...(truncated)". Any failure
                    // while writing leaves the body null.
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
            currentRequestBody = null
        }

        // 取不到请求地址时，三项都以当前请求记录兜底
        val fromCurrentCall = currentRequestUrl == null
        // When the call itself throws a non-HTTP exception, the also block never ran and
        // currentRequestUrl stays null, so URL, method and body all come from the trace together
        // rather than being mixed with values from the exception.
        val finalRequestUrl = if (fromCurrentCall) request.url() else currentRequestUrl
        val finalRequestMethod = if (fromCurrentCall) request.method() else currentRequestMethod
        val finalRequestBody = if (fromCurrentCall) request.body() else currentRequestBody

        if (isHttpException && (e as HttpException).code() == 401) {
            val requestToken = e.response()?.raw()?.request?.header("Authorization")
                ?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken

            // Only a 401 carrying the token the session still holds ends the session. A request
            // sent with an older token after a fresh login, or one sent with no token, is only
            // reported and otherwise ignored.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report("Exception", buildMap<String, Any?> {
                    put("msg", "收到旧请求或空请求的401，已忽略")
                    // maskToken keeps the first six characters and appends "***", so "abcdef123"
                    // gives "abcdef***" and "abc" gives "abc***", while null and empty tokens pass
                    // through unchanged.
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
                        // A negative content length means the size is unknown, so up to 8192 bytes
                        // are requested; a length of 300 requests at most 300. A single read call
                        // may return fewer bytes than requested.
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

        val apiException = ApiException.from(e)
        val baseModelResponse = apiException.toResponse()

        // Code and msg come from baseModelResponse, so the report matches exactly what the caller
        // receives.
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
        // The trace is cleared only after every value needed from it, including the fallback xid,
        // has been read.
        RequestTrace.CurrentRequest.clear()
        return baseModelResponse
    }

    val request = RequestTrace.CurrentRequest
    // A code of 0 counts as success and returns without reporting or clearing the trace. Any other
    // code is reported using the values captured right after the call.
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

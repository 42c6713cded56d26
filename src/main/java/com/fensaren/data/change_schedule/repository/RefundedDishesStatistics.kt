/*
 * Fetches refunded-dish statistics through changeScheduleApi.dishesStatistics and returns a
 * BaseModel wrapping a list of ProductSkuModel, following the same capture, report and clear flow
 * as queryCurrentShift. Every failure except cancellation is turned into a response via
 * ApiException, so callers never receive an exception from it. A non-zero business code is
 * reported but not altered.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ChangeScheduleNetSource.refundedDishesStatistics(
    params: Map<String, Any>
): BaseModel<BaseListModel<ProductSkuModel>> {
    // These stay null until the success path or the catch block fills them, and every report
    // substitutes an empty string for null.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val result = try {
        changeScheduleApi.dishesStatistics(params).also {
            requestUrl = RequestTrace.url()
            requestMethod = RequestTrace.method()
            requestBody = RequestTrace.body()
        }
    } catch (e: Throwable) {
        // Cancellation must propagate so that the coroutine stops instead of returning an error
        // model.
        if (e is CancellationException) throw e
        e.printStackTrace()

        // ★ 提取请求信息（优先从异常，兜底从聚合 store）
        if (e is HttpException) {
            val req = e.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            requestBody = try {
                req?.body?.let { rb ->
                    val buf = Buffer(); rb.writeTo(buf)
                    val text = buf.readString(Charsets.UTF_8)
                    // Only the first 8192 characters are kept; a 9000-character body is reported
                    // as 8192 characters followed by the truncation marker.
                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                }
            } catch (ignored: Exception) { null }
        }
        // A null URL here means no raw request was taken from an HttpException, so the values
        // recorded by RequestTrace are used instead.
        if (requestUrl == null) {
            requestUrl = RequestTrace.url()
            requestMethod = RequestTrace.method()
            requestBody = RequestTrace.body()
        }

        val (xid, httpMsg) = if (e is HttpException) {
            // ★ 401 处理
            if (e.code() == 401) {
                val requestToken = (e.response()?.raw()?.request
                    ?.header("Authorization")
                    ?.removePrefix("Bearer "))
                val currentToken = SessionCache.userToken
                // The session is only ended when the 401 matches the current non-empty token. A
                // late 401 from a request sent before re-login carries the old token, so it is
                // just logged with the last six characters of each token.
                if (requestToken != currentToken || currentToken.isEmpty()) {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            // 仅记录 token 末尾几位
                            "requestToken" to requestToken?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                } else {
                    SessionManager.onUnauthorized()
                }
            }

            // The trace id taken from the error response header is preferred over
            // RequestTrace.xid() in the phase 1 report.
            val traceId = e.response()?.headers()?.get("x-tid")
            // 读取错误响应体（最多 8192 字节）
            val errorText = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // The read is capped at 8192 bytes or the declared length, whichever is
                    // smaller, and an unknown length of -1 falls back to 8192. A failure while
                    // reading leaves errorText null.
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) { null }
            Pair(traceId, errorText)
        } else Pair(null, null)

        // The raw exception is mapped into ApiException, whose type name is reported, and then
        // into the BaseModel returned below.
        val apiEx = ApiException.from(e)
        val response = apiEx.toResponse()

        // ★ 上报：phase=1（catch 层）
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // RequestTrace is cleared only after the phase 1 report has read xid and the request
        // fields from it.
        RequestTrace.clear()
        return response
    }

    // ★ 业务错误上报：phase=2（返回码非 0）
    if (result.code != 0) {
        // This report is for responses that arrived but carry a non-zero code, and it includes the
        // reason and data fields.
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to RequestTrace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.clear()
    }
    // The result is returned as it came back, whether or not its code signals an error.
    return result
}

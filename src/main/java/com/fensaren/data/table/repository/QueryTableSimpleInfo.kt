/*
 * Fetches the simple table info for a shop and table QR code, and turns any thrown exception other
 * than cancellation into a BaseModel result instead of letting it escape. The request URL, method
 * and body are taken from the trace after success, or from the HttpException's raw request after a
 * failure, with the trace as a fallback. On a 401, the session is cleared only when the request's
 * bearer token equals the current non-empty token. Failures are reported as phase 1 and non-zero
 * business codes as phase 2, and RequestTrace is cleared after either report.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.ApiException
import com.fensaren.data.table.model.TableSimpleInfoModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

suspend fun TableRepository.queryTableSimpleInfo(
    shopId: String,
    tableQrCode: String
): BaseModel<TableSimpleInfoModel> {
    val trace = RequestTrace.current
    // These three values feed the "requestUrl", "requestMethod" and "requestBody" fields of every
    // report, and stay null until one of the paths below fills them.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // Because the catch block returns early, response only ever holds a result that the API call
    // returned normally.
    val response = try {
        val result = tableApi.queryTableSimpleInfo(
            mapOf(
                "shop_id" to shopId,
                "table_code" to tableQrCode
            )
        )
        // These are captured only on success, and are used later if the business code is non-zero.
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        // HttpException 自带请求信息，优先使用
        if (e is retrofit2.HttpException) {
            val httpResponse = e.response()
            val rawRequest = httpResponse?.raw()?.request
            requestUrl = rawRequest?.url?.toString()
            requestMethod = rawRequest?.method
            requestBody = rawRequest?.body?.let { body ->
                try {
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val text = buffer.readString(Charsets.UTF_8)
                    // The body is limited to 8192 characters; longer text is cut and marked with
                    // "...(truncated)".
                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                } catch (ignored: Exception) { null }
            }
        }

        // 兜底：URL 为空时使用 RequestTrace 记录的请求信息
        if (requestUrl == null) {
            // This fallback runs when there was no HttpException, or when its raw request had no
            // URL.
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }

        // 401：请求所带 token 与当前 token 一致时交给 SessionManager 处理，否则视为旧请求或空请求并忽略
        var msgString: String? = null
        var httpXid: String? = null
        if (e is retrofit2.HttpException) {
            // A 401 path still goes on to read x-tid and the error body below, so the phase 1
            // report is always sent.
            if (e.code() == 401) {
                val response = e.response()
                val req = response?.raw()?.request
                val reqToken = req?.header("Authorization")?.removePrefix("Bearer ")
                val current = TokenCache.currentToken()
                // Comparing against the token sent with the request keeps a 401 from an older
                // token from clearing a newer session.
                if (reqToken == current && current.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // 只记录 token 的哈希，便于比对而不泄露 token
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to reqToken?.hashCode(),
                            "currentToken" to current.toString().hashCode(),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                }
            }

            // 读取 x-tid 和响应体（最多 8192 字节）
            val httpResponse = e.response()
            // When this header is missing, the report falls back to trace.xid().
            httpXid = httpResponse?.headers()?.get("x-tid")
            msgString = try {
                httpResponse?.errorBody()?.source()?.use {
                    val buffer = okio.Buffer()
                    val length = httpResponse.errorBody()?.contentLength() ?: 0L
                    // A known length of 0 reads nothing, a negative (unknown) length reads up to
                    // 8192 bytes, and any other length is capped at 8192.
                    val maxPeekSize = if (length >= 0L) minOf(8192L, length) else 8192L
                    it.read(buffer, maxPeekSize)
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) { null }
        }

        // The mapped response carries the code and msg that are both reported and returned.
        val ex = ApiException.from(e)
        val result = ex.toResponse()
        // This records only the simple class name of the cause, or "null" when there is no cause.
        val causeStr = e.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is retrofit2.HttpException) e.code() else ""),
                "code" to result.code,
                "msg" to result.msg,
                "httpMsg" to msgString,
                "type" to ex.type.name,
                "cause" to causeStr,
                "xid" to (httpXid ?: trace.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        // The trace is cleared before returning so its data does not carry over into the next
        // traced call.
        trace.clear()
        return result
    }
    // 业务码非 0 时上报
    if (response.code != 0) {
        // Reports business failures where the HTTP call succeeded but the code is not 0, together
        // with the response's reason and data.
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to trace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
        )
        trace.clear()
    }
    // The response is returned as-is, whatever its business code.
    return response
}

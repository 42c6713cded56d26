/*
 * Calls the table scan-result endpoint with the QR code and table id, and returns either the
 * parsed BaseModel or a result built from the thrown exception, so callers never see an exception.
 * On both paths the request URL, method and body are collected into code, msg and data for error
 * reports. Failures are always reported as phase 1, and a successful call whose business code is
 * not 0 is reported as phase 2. A 401 whose token matches the current one clears the session, and
 * the shared RequestTrace is cleared after each report.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.ApiException
import com.fensaren.data.table.model.TableScanModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

suspend fun TableRepository.queryTableScanResult(
    qrCode: String,
    tableId: String
): BaseModel<TableScanModel> {
    val trace = RequestTrace.current
    // Despite their names, code, msg and data hold the request URL, method and body that go into
    // every report below.
    var code: String? = null
    var msg: String? = null
    var data: String? = null
    // The catch block returns from the function, so response is only ever assigned a successful
    // result.
    val response = try {
        val result = tableApi.queryTableScanResult(
            mapOf(
                "code" to qrCode,
                "table_id" to tableId
            )
        )
        // These are read from the trace only after the call succeeds, so they describe the request
        // that was just made.
        code = trace.url()
        msg = trace.method()
        data = trace.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        // An HttpException carries the raw OkHttp request, so its values are used in preference to
        // the trace.
        if (e is retrofit2.HttpException) {
            val response = e.response()
            val call = response?.raw()?.request
            code = call?.url?.toString()
            msg = call?.method
            data = call?.body?.let {
                try {
                    val buffer = okio.Buffer()
                    it.writeTo(buffer)
                    val bodyText = buffer.readString(Charsets.UTF_8)
                    // Body text is capped at 8192 characters, so a 10000-character body keeps its
                    // first 8192 characters plus the "...(truncated)" marker.
                    if (bodyText.length > 8192) bodyText.substring(0, 8192) + "...(truncated)" else bodyText
                } catch (ignored: Exception) { null }
            }
        }

        // 兜底：URL 为空时使用 RequestTrace 记录的请求信息
        if (code == null) {
            // This also runs for failures that are not HTTP errors, such as I/O errors, where no
            // raw request exists.
            code = trace.url()
            msg = trace.method()
            data = trace.body()
        }

        // 401：请求所带 token 与当前 token 一致时交给 SessionManager 处理，否则视为旧请求或空请求并忽略
        if (e is retrofit2.HttpException && e.code() == 401) {
            val response = e.response()
            val req = response?.raw()?.request
            val reqToken = req?.header("Authorization")?.removePrefix("Bearer ")
            val current = TokenCache.currentToken()
            // If the request token is null or different, or the current token is empty, the
            // session is left alone and the 401 is reported instead.
            if (reqToken == current && current.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // 只记录 token 的哈希，便于比对而不泄露 token
                ErrorReporter.report(
                    "Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to reqToken?.hashCode(),
                        "currentToken" to current.toString().hashCode(),
                        "requestUrl" to (code ?: ""),
                        "requestMethod" to (msg ?: ""),
                        "requestBody" to (data ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace(),
                    )
                )
            }
        }

        // 读取 x-tid 和响应体（最多 8192 字节）
        var httpXid: String? = null
        var httpMsg: String? = null
        if (e is retrofit2.HttpException) {
            val httpResponse = e.response()
            httpXid = httpResponse?.headers()?.get("x-tid")
            httpMsg = try {
                httpResponse?.errorBody()?.source()?.use {
                    val buffer = okio.Buffer()
                    val length = httpResponse.errorBody()?.contentLength() ?: 0L
                    // An unknown content length (negative) reads up to 8192 bytes; otherwise the
                    // smaller value is used, so a 300-byte body reads 300 bytes and a 20000-byte
                    // body reads 8192.
                    val maxPeekSize = if (length >= 0L) minOf(8192L, length) else 8192L
                    it.read(buffer, maxPeekSize)
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) { null }
        }

        // Converts the throwable into the response that is returned to the caller instead of being
        // rethrown.
        val ex = ApiException.from(e)
        val result = ex.toResponse()
        // The literal string "null" marks an exception that has no cause.
        val cause = e.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is retrofit2.HttpException) e.code() else ""),
                "code" to result.code,
                "msg" to result.msg,
                "httpMsg" to httpMsg,
                "type" to ex.type.name,
                "cause" to cause,
                "xid" to (httpXid ?: trace.xid()),
                "requestUrl" to (code ?: ""),
                "requestMethod" to (msg ?: ""),
                "requestBody" to (data ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        // The trace is cleared after reporting so the next request does not reuse this request's
        // data.
        trace.clear()
        return result
    }
    // 业务码非 0 时上报
    if (response.code != 0) {
        // A non-zero business code is only reported; the response still goes back to the caller
        // unchanged.
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to trace.xid(),
                "requestUrl" to (code ?: ""),
                "requestMethod" to (msg ?: ""),
                "requestBody" to (data ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
        )
        trace.clear()
    }
    return response
}

/*
 * Queries the order API for how many unpaid take-away orders a shop has, and returns a BaseModel
 * whether the call succeeds or throws. A reply with a nonzero code is logged as a phase 2 apiError
 * using the shared RequestTrace, which is then cleared. A thrown error becomes an error model
 * through ApiException and is logged as phase 1 with the failed request's details, the x-tid
 * header and a capped error body. A 401 clears the session only when the failed request carried
 * the token that TokenCache currently holds.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.unpaidTakeawayOrderQuantityCall(shopId: String): BaseModel<SubOrderQuantityModel> {
    // The status and type filters are fixed, so only shopId changes from one call to the next.
    val options = mapOf("shop_id" to shopId,"status" to "UNPAID", "type" to "take-away")
    return try {
        val result = orderApi.getOrderQuantity(options)
        val info = RequestTrace
        // A nonzero code means the server answered but reported a failure, and the model still
        // goes back to the caller unchanged.
        if (result.code != 0) {
            ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to info.xid(),
                    "requestUrl" to (info.url() ?: ""),
                    "requestMethod" to (info.method() ?: ""),
                    "requestBody" to (info.body() ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            info.clear()
        }
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var path: String? = null
        var method: String? = null
        var requestBody: String? = null
        if (e is HttpException) {
            // 提取出错请求的 Request 对象，而非 RequestTrace
            val failedRequest = e.response()?.raw()?.request
            path = failedRequest?.url?.toString()
            method = failedRequest?.method
            // The request body is written again into a buffer. For example, a 10000-character body
            // is logged as its first 8192 characters plus the truncated marker. Any failure while
            // writing gives null instead of breaking the error path.
            requestBody = try {
                failedRequest?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val text = buffer.readString(Charsets.UTF_8)
                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)"
                    else text
                }
            } catch (_: Exception) {
                null
            }
        }
        // RequestTrace is the fallback when the error is not an HttpException or its raw request
        // has no URL. This read has to happen before RequestTrace.current.clear() at the end.
        if (path == null) {
            val info = RequestTrace
            path = info.url()
            method = info.method()
            requestBody = info.body()
        }

        // 只有携带当前 token 的请求返回 401 才清除会话，其余 401 记录后忽略
        if (e is HttpException && e.code() == 401) {
            // 从出错请求的 header 取 token（非全局 RequestTrace）
            val requestToken = e.response()?.raw()?.request
                ?.header("Authorization")?.removePrefix("Bearer ")

            val currentToken = TokenCache.currentToken()

            // A token mismatch or an empty current token means the 401 is only logged, and both
            // tokens are cut down to their last four characters.
            if (requestToken != currentToken || currentToken.isEmpty()) {
                ErrorReporter.report(
                    "Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                        "currentToken" to "***" + currentToken.takeLast(4),
                        "requestUrl" to (path ?: ""),
                        "requestMethod" to (method ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            } else {
                SessionManager.onUnauthorized()
            }
        }

        // 获取xTid
        val xTid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        // 读取错误响应体，读完关闭 source
        val errorRawBody = if (e is HttpException) {
            try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    // For example, a 20000-byte body reads 8192 bytes and a 300-byte body reads
                    // 300.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength 未知（-1）时最多读 8192 字节
                    val readLen = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    // One read puts at most readLen bytes into the buffer, and those bytes are
                    // then decoded as UTF-8.
                    source.read(buffer, readLen)
                    buffer.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        } else null
        // The caller receives ApiException's toResponse model, so a failure shows up as a
        // BaseModel and is not thrown.
        val errorResponse = ApiException.from(e)
        val errorModel = errorResponse.toResponse()
        val cause = e.cause
        val causeType = cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to errorRawBody,
                "type" to errorResponse.type.name,
                "cause" to causeType,
                "xid" to (xTid ?: RequestTrace.xid()),
                "requestUrl" to (path ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // This clear comes after the phase 1 log has used RequestTrace for the xid fallback and
        // any request details.
        RequestTrace.clear()
        errorModel
    }
}

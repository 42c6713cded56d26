/*
 * Posts the caller's params to the pre-offline checkout endpoint and hands back a BaseModel for
 * failures too, letting only coroutine cancellation escape. On failure it rebuilds request URL,
 * method and body from the HttpException's raw request, falling back to RequestTrace. It answers a
 * 401 by calling ConnectionValidity.markInvalid when the rejected token is the current one, and
 * otherwise by reporting it. Thrown failures become a phase 1 report plus an ApiException
 * response. A nonzero code in a normal body becomes a phase 2 report with the body returned
 * unchanged, and both reports pass immediate = true before RequestTrace.clear.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ConnectionValidity
import diagnostics.ErrorReporter
import diagnostics.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// 只保留 token 前 4 位，避免完整 token 写入日志
private fun maskToken(token: CharSequence?): String? = when {
    // A null token stays null; "abcd" becomes "****" and "abcdefgh" becomes "abcd***".
    token == null -> null
    token.length <= 4 -> "*".repeat(token.length)
    else -> token.substring(0, 4) + "***"
}

suspend fun CheckoutRepository.preOfflineCheckout(params: Map<String, Any>): BaseModel<PreOfflineCheckout> {
    // 从当前请求上下文获取请求信息
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response: BaseModel<PreOfflineCheckout>
    try {
        // The params go to the API untouched, and trace values are captured only once it returns.
        response = api.preOfflineCheckout(params)
        requestUrl = RequestTrace.requestUrl()
        requestMethod = RequestTrace.requestMethod()
        requestBody = RequestTrace.requestBody()
    } catch (e: Throwable) {
        // Cancellation must propagate, so it is rethrown before any reporting.
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 首先尝试从异常的响应中获取
        if (e is HttpException) {
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // 尝试从请求中获取 body
            try {
                request?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    requestBody = buffer.readString(Charsets.UTF_8)
                    // 如果 body 太长，只记录前 8KB
                    if (requestBody!!.length > 8192) {
                        // Truncation is by character count: a 9000-character body keeps 8192
                        // characters followed by the marker.
                        requestBody = requestBody!!.substring(0, 8192) + "...(truncated)"
                    }
                }
            } catch (ex: Exception) {
                // 忽略读取错误，不影响主流程
                requestBody = null
            }
        }

        // 如果异常中没有，则使用 RequestTrace 中存储的信息（作为备用）
        if (requestUrl == null) {
            // These are taken whenever no URL came from the exception, which includes every
            // non-HTTP throwable.
            requestUrl = RequestTrace.requestUrl()
            requestMethod = RequestTrace.requestMethod()
            requestBody = RequestTrace.requestBody()
        }

        // 401 时仅当请求所带 token 与当前 token 一致才标记失效，否则记录后忽略
        if (e is HttpException && e.code() == 401) {
            val request = e.response()?.raw()?.request
            // Stripping "Bearer " lets the header value be compared directly with the cached
            // token.
            val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
            val currToken = SessionCache.getUserToken()
            // Both conditions must hold: a 401 answering an older token, or a match on an empty
            // token, is only reported.
            if (requestToken == currToken && currToken.length > 0) {
                ConnectionValidity.markInvalid()
            } else {
                ErrorReporter.report(
                    "Exception",
                    mutableMapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currToken),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace(),
                    ),
                )
            }
        }

        // 阶段1：HTTP 错误（从异常中获取响应信息）
        var xid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            // The xid prefers this header and uses RequestTrace.xid() only when it is missing.
            xid = e.response()?.headers()?.get("x-tid")
            // 尝试获取 HTTP 响应体
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val peekLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength is -1 when unknown, so the read takes up to 8192 bytes; a
                    // known 120-byte body reads 120.
                    source.read(buffer, if (peekLength >= 0) minOf(8192L, peekLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }

        // The response built here is the one returned, so the report's code and msg match what the
        // caller receives.
        val exception = ApiException.from(e)
        val errorResponse = exception.toResponse()
        val causeType = e.cause?.javaClass?.simpleName ?: "null"

        ErrorReporter.report(
            "apiError",
            mutableMapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to causeType,
                "xid" to (xid ?: RequestTrace.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            immediate = true,
        )
        // Cleared after reporting, since the report reads RequestTrace.xid().
        RequestTrace.clear()
        return errorResponse
    }

    // 阶段2：API 返回成功但包装了错误码
    if (response.code != 0) {
        // A success over HTTP with a nonzero code is reported with its reason and data but not
        // converted; the caller still gets the server's response.
        ErrorReporter.report(
            "apiError",
            mutableMapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to RequestTrace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            immediate = true,
        )
        RequestTrace.clear()
    }
    return response
}

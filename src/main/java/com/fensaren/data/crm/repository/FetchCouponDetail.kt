/*
 * Calls the CRM coupon-detail endpoint and always hands back a BaseModel, reporting every failure
 * to ErrorReporter along the way. After a successful call it copies the url, method and body from
 * the shared RequestTrace.CurrentRequest. When the call throws, it gets them from the
 * HttpException's raw request instead, or from RequestTrace if that yields no url. It then handles
 * a 401 by comparing tokens, reads a bounded slice of the error body and reports a "phase 1"
 * entry. A returned model with a non-zero code is reported as "phase 2". Both report paths read
 * RequestTrace before calling clear() on it.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.crm.model.CouponDetailModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// 上报时只保留 token 首尾少量字符，避免完整 token 外泄
private fun maskToken(token: String?): String? =
    token?.let { if (it.length <= 8) "*".repeat(it.length) else it.take(4) + "****" + it.takeLast(4) }

/**
 * Never throws for a failed call; cancellation is rethrown. Any other Throwable is reported and
 * turned into an error BaseModel. A
 * non-zero code is reported but returned unchanged.
 */
suspend fun CRMRepository.fetchCouponDetail(map: Map<String, Any>) : BaseModel<CouponDetailModel> {
    // 捕获请求信息，防止异常时丢失
    var sourceUrl: String? = null
    var sourceMethod: String? = null
    var requestBodyStr: String? = null
    // Kotlin accepts this val as assigned afterwards because the catch block always returns or
    // rethrows.
    val result: BaseModel<CouponDetailModel>
    try {
        result = crmApi.getCouponDetail(params = map)
        // 取出本次请求的 url、method、body
        val currentReq = RequestTrace.CurrentRequest
        sourceUrl = currentReq.url()
        sourceMethod = currentReq.method()
        requestBodyStr = currentReq.body()
    } catch (e: Throwable) {
        // The catch takes every Throwable, so without this rethrow a cancelled coroutine would
        // come back as an ordinary error model instead of stopping.
        if (e is CancellationException) throw e
        e.printStackTrace()
        // HttpException: 从响应的 raw().request() 中提取请求信息
        if (e is HttpException) {
            // Any of the response, the raw response or the request may be null, which leaves
            // sourceUrl null and triggers the RequestTrace fallback below.
            val httpReq = e.response()?.raw()?.request
            sourceUrl = httpReq?.url?.toString()
            sourceMethod = httpReq?.method
            requestBodyStr = try {
                httpReq?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val raw = buffer.readString(Charsets.UTF_8)
                    // The cap counts characters, not bytes: a 10000-character body keeps its first
                    // 8192 characters plus the marker.
                    if (raw.length > 8192) raw.substring(0, 8192) + "...(truncated)" else raw
                }
            } catch (ex: Exception) { null }
        }
        // 未取到请求 url（如非 HttpException）时兜底用 RequestTrace
        if (sourceUrl == null) {
            val trace = RequestTrace.CurrentRequest
            sourceUrl = trace.url()
            sourceMethod = trace.method()
            requestBodyStr = trace.body()
        }
        // 401 处理：请求token != 当前token → 响应属于旧请求，忽略
        //           请求token == 当前token → token确实失效
        if (e is HttpException && e.code() == 401) {
            // The header value loses a leading "Bearer " before the comparison; maskToken turns
            // "abcdefghij" into "abcd****ghij" and any token of 8 characters or fewer into stars
            // only.
            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                // token匹配 → token确实无效
                SessionManager.onUnauthorized()
            } else {
                // token不匹配 或 都为空 → 旧请求或空请求的401，上报后忽略
                ErrorReporter.report(
                    tag = "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (sourceUrl ?: ""),
                        "requestMethod" to (sourceMethod ?: ""),
                        "requestBody" to (requestBodyStr ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }
        // HTTP错误提取x-tid header和响应body
        var xtid: String? = null
        var errorBodyStr: String? = null
        if (e is HttpException) {
            xtid = e.response()?.headers()?.get("x-tid")
            errorBodyStr = try {
                val source = e.response()?.errorBody()?.source()
                if (source != null) {
                    source.use {
                        val buffer = okio.Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // A negative length means the size is unknown; for example 500 gives a
                        // limit of 500, 20000 gives 8192 and -1 gives 8192.
                        val limit = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                        // One read call moves at most limit bytes, and use closes the source even
                        // if decoding fails.
                        source.read(buffer, limit)
                        buffer.readUtf8()
                    }
                } else null
            } catch (ex: Exception) {
                null
            }
        }
        // 使用ApiException统一分类
        val apiEx = ApiException.from(e)
        // Only this converted response is returned; the Throwable itself is not rethrown here.
        val errorResponse = apiEx.toResponse()
        // When the response has no x-tid header, the xid comes from RequestTrace, so this report
        // must run before clear().
        ErrorReporter.report(
            tag = "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to errorBodyStr,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xtid ?: RequestTrace.CurrentRequest.xid()),
                "requestUrl" to (sourceUrl ?: ""),
                "requestMethod" to (sourceMethod ?: ""),
                "requestBody" to (requestBodyStr ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // 确保请求信息已清除
        RequestTrace.CurrentRequest.clear()
        return errorResponse
    }
    // A call that did not throw can still carry a business error code; a zero code is returned
    // with no report.
    if (result.code != 0) {
        val currentReq = RequestTrace.CurrentRequest
        ErrorReporter.report(
            tag = "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to currentReq.xid(),
                "requestUrl" to (sourceUrl ?: ""),
                "requestMethod" to (sourceMethod ?: ""),
                "requestBody" to (requestBodyStr ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        currentReq.clear()
    }
    return result
}

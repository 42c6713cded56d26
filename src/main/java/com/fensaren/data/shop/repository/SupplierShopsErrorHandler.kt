/*
 * Fetches a supplier's shops through shopApi and turns every outcome except cancellation into a
 * BaseModel, reporting failures to ErrorReporter. When the call throws, the request URL, method and
 * body are recovered first from the HttpException's raw request and otherwise from
 * RequestTrace.current. A 401 then either reaches SessionManager or is logged as ignored. After
 * that, an "apiError" event with phase 1 is sent and ApiException's response is returned. A parsed
 * response with a nonzero code is logged as phase 2. RequestTrace.current is cleared only after a
 * failure has been logged, because every branch reads this request's details from it.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.shop.model.SupplierShopsModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ShopRepository.getSupplierShops(supplierId: String): BaseModel<SupplierShopsModel> {
    // These stay null until the success path or the catch block fills them, and every log map
    // substitutes an empty string for a null.
    var url: String? = null
    var method: String? = null
    var requestBody: String? = null
    // The catch block always returns or rethrows, so code after the try only ever sees a body the
    // server actually sent.
    val m = try {
        val result = shopApi.getSupplierShops(supplierId)
        val trace = RequestTrace.current
        url = trace.url()
        method = trace.method()
        requestBody = trace.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 优先从 HttpException 的 raw request 提取
        if (e is HttpException) {
            val raw = e.response()?.raw()?.request
            url = raw?.url?.toString()
            method = raw?.method
            // The body is written into a Buffer and cut to 8192 characters: a 10000-character body
            // is logged as its first 8192 characters plus the truncation marker. Any failure while
            // copying it yields null, so the original error is still the one reported.
            requestBody = try {
                raw?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val str = buffer.readString(Charsets.UTF_8)
                    if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                }
            } catch (_: Exception) {
                null
            }
        }
        // 兜底：如果 raw request 没有提取到，从 RequestTrace 获取
        if (url == null) {
            val trace = RequestTrace.current
            url = trace.url()
            method = trace.method()
            requestBody = trace.body()
        }

        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                val requestToken = e.response()?.raw()?.request
                    ?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // The session is treated as unauthorized only when the request carried exactly the
                // current nonempty cached token. A request sent before a token refresh carries the
                // old token, so it is only logged, with both tokens masked to their last four
                // characters.
                if (requestToken != currentToken || currentToken.isEmpty()) {
                     ErrorReporter.report(
                         "Exception", mapOf(
                             "msg" to "收到旧请求或空请求的401，已忽略",
                             "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                             "currentToken" to "***" + currentToken.takeLast(4),
                             "requestUrl" to (url ?: ""),
                             "requestMethod" to (method ?: ""),
                             "requestBody" to (requestBody ?: ""),
                             "stackTrack" to ErrorReporter.stackTrace(),
                         )
                     )
                 } else {
                     // Token 匹配当前有效 token
                     SessionManager.onUnauthorized()
                 }
             }
             // When the x-tid header is absent, the log map falls back to RequestTrace's xid.
             xid = e.response()?.headers()?.get("x-tid")
             // A single read of at most 8192 bytes is made, and an unknown length (-1) counts as
             // 8192. For example, a 300-byte error body asks for 300 bytes.
             httpMsg = e.response()?.errorBody()?.let {
                 try {
                     it.source().use { source ->
                         Buffer().also { buf ->
                             source.read(buf, minOf(8192L, it.contentLength().let { len -> if (len >= 0) len else 8192L }))
                         }.readUtf8()
                     }
                 } catch (_: Exception) {
                     null
                 }
             }
         }
        val ex = ApiException.from(e)
        val response = ex.toResponse()
        val cause = e.cause?.javaClass?.simpleName ?: "null"
        val paramsMap = mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to ((e as? HttpException)?.code() ?: ""),
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to httpMsg,
            "type" to ex.type.name,
            "cause" to cause,
            "xid" to (xid ?: RequestTrace.current.xid()),
            "requestUrl" to (url ?: ""),
            "requestMethod" to (method ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace(),
        )
         ErrorReporter.report("apiError", paramsMap, upload = true)
         RequestTrace.current.clear()
         return response
     }
    // Code 0 is taken as success, so only other codes are logged and clear the trace.
    if (m.code != 0) {
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to m.code,
                "msg" to m.msg,
                "reason" to m.reason,
                "data" to m.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), upload = true
        )
        RequestTrace.current.clear()
    }
    return m
}

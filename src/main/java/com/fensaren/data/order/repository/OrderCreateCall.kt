/*
 * Fetches order creation through orderApi and returns a BaseModel, throwing only on cancellation. On success
 * it reads the url, method and body held by RequestTrace, and a non-zero business code is reported
 * as phase 2 apiError. A thrown exception collects request details, may log the session out on a
 * matching 401, reports phase 1 and returns the response converted by ApiException, clearing
 * RequestTrace first.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 创建订单。业务 code 非 0 或请求异常时上报 apiError；异常时返回由 [ApiException] 转换的结果。
 */
internal suspend fun OrderRepository.orderCreate(
    params: Map<String, @JvmSuppressWildcards Any>
): BaseModel<OrderCreateResultModel> {
    val t = RequestTrace
    // Both paths fill these: the success path from RequestTrace, the catch block from the
    // exception's raw request, with RequestTrace as the fallback when that request is absent.
    var rUrl: String? = null; var rMethod: String? = null
    val r: BaseModel<OrderCreateResultModel>
    val body: String?
    try {
        r = orderApi.orderCreate(params)
        rUrl = t.url(); rMethod = t.method(); body = t.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var rBody: String? = null
        // The body is cut by characters, not bytes, so a 10000-character body becomes its first
        // 8192 characters plus "...(truncated)". A failure while writing leaves rBody null.
        if (e is HttpException) { val raw = e.response()?.raw(); val rq = raw?.request; rUrl = rq?.url?.toString(); rMethod = rq?.method; try { val b = rq?.body; if (b != null) { val buf = Buffer(); b.writeTo(buf); rBody = buf.readString(Charsets.UTF_8).let { if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it } } } catch (ignored: Exception) { rBody = null } }
        // 无法从异常取得请求信息时使用 RequestTrace 记录的值
        if (rUrl == null) { rUrl = RequestTrace.url(); rMethod = RequestTrace.method(); rBody = RequestTrace.body() }

        var xid: String? = null; var bodyStr: String? = null
        if (e is HttpException) {
            // 401：仅当请求所带 token 与当前 token 一致时处理，忽略旧请求或空请求的 401
            if (e.code() == 401) {
                // A request without an Authorization header gives null here, which never equals
                // the non-empty current token, so it falls to the ignore branch.
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // token 只上报末 4 位
                    ErrorReporter.report("Exception", mapOf("msg" to "收到旧请求或空请求的401，已忽略", "requestToken" to requestToken?.takeLast(4), "currentToken" to currentToken.takeLast(4), "requestUrl" to (rUrl ?: ""), "requestMethod" to (rMethod ?: ""), "requestBody" to (rBody ?: ""), "stackTrack" to ErrorReporter.stackTrace()))
                }
            }
            // The report uses RequestTrace.xid() when this header is absent.
            xid = e.response()?.headers()?.get("x-tid")
            // 从 HttpException 的错误响应体读取至多 8192 字节
            bodyStr = try { e.response()?.errorBody()?.source()?.use { s -> val buf = Buffer(); s.read(buf, minOf(8192L, e.response()?.errorBody()?.contentLength() ?: 0L).takeIf { it >= 0 } ?: 8192L); buf.readUtf8() } } catch (ignored: Exception) { null }
        }
        val ae = ApiException.from(e); val dto = ae.toResponse(); val cause = e.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report("apiError", mapOf("phase" to 1, "exception" to e.javaClass.simpleName, "e.code" to (if (e is HttpException) e.code() else ""), "code" to dto.code, "msg" to dto.msg, "httpMsg" to bodyStr, "type" to ae.type.name, "cause" to cause, "xid" to (xid ?: RequestTrace.current.xid()), "requestUrl" to (rUrl ?: ""), "requestMethod" to (rMethod ?: ""), "requestBody" to (rBody ?: ""), "stackTrace" to ErrorReporter.stackTrace()), upload = true)
        RequestTrace.clear(); return dto
    }

    // A zero code returns r with no report and leaves RequestTrace uncleared.
    if (r.code != 0) { ErrorReporter.report("apiError", mapOf("phase" to 2, "code" to r.code, "msg" to r.msg, "reason" to r.reason, "data" to r.data, "xid" to t.xid(), "requestUrl" to (rUrl ?: ""), "requestMethod" to (rMethod ?: ""), "requestBody" to (body ?: ""), "stackTrace" to ErrorReporter.stackTrace()), upload = true); t.clear() }
    return r
}

/*
 * Loads a sub-order detail for an order and shop id and turns every outcome into a BaseModel. The
 * call succeeds or throws. Success snapshots the request from RequestTrace and reports a non-zero
 * code as phase 2. Failure rebuilds url, method and body from the HttpException, falling back to
 * RequestTrace. A 401 carrying the current token triggers SessionManager logout. The failure is
 * then reported as phase 1 and returns the ApiException-derived dto.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.detail_v2.SubOrderModel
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
 * 读取新版子订单详情。业务 code 非 0 或请求异常时上报 apiError；异常时返回由 [ApiException] 转换的结果。
 */
internal suspend fun OrderRepository.newSubOrderDetail(
    orderId: String,
    shopId: String
): BaseModel<SubOrderModel> {
    val t = RequestTrace
    // Declared outside the try so the 401 report and both apiError reports can read the same
    // values.
    var rUrl: String? = null; var rMethod: String? = null
    val r: BaseModel<SubOrderModel>
    val body: String?
    try {
        r = orderApi.getNewSubOrderDetail(orderId, shopId)
        rUrl = t.url(); rMethod = t.method(); body = t.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var rBody: String? = null
        // Any exception from writeTo is swallowed, leaving rBody null rather than failing the
        // error path.
        if (e is HttpException) { val raw = e.response()?.raw(); val rq = raw?.request; rUrl = rq?.url?.toString(); rMethod = rq?.method; try { val b = rq?.body; if (b != null) { val buf = Buffer(); b.writeTo(buf); rBody = buf.readString(Charsets.UTF_8).let { if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it } } } catch (ignored: Exception) { rBody = null } }
        // 无法从异常取得请求信息时使用 RequestTrace 记录的值
        if (rUrl == null) { rUrl = RequestTrace.url(); rMethod = RequestTrace.method(); rBody = RequestTrace.body() }

        var xid: String? = null; var bodyStr: String? = null
        if (e is HttpException) {
            // 401：仅当请求所带 token 与当前 token 一致时处理，忽略旧请求或空请求的 401
            if (e.code() == 401) {
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // Both checks are needed: a blank current token would otherwise match a request
                // sent with an empty bearer value and log out a session that has no token.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // token 只上报末 4 位
                    ErrorReporter.report("Exception", mapOf("msg" to "收到旧请求或空请求的401，已忽略", "requestToken" to requestToken?.takeLast(4), "currentToken" to currentToken.takeLast(4), "requestUrl" to (rUrl ?: ""), "requestMethod" to (rMethod ?: ""), "requestBody" to (rBody ?: ""), "stackTrack" to ErrorReporter.stackTrace()))
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            // 从 HttpException 的错误响应体读取至多 8192 字节
            bodyStr = try { e.response()?.errorBody()?.source()?.use { s -> val buf = Buffer(); s.read(buf, minOf(8192L, e.response()?.errorBody()?.contentLength() ?: 0L).takeIf { it >= 0 } ?: 8192L); buf.readUtf8() } } catch (ignored: Exception) { null }
        }
        val ae = ApiException.from(e); val dto = ae.toResponse(); val cause = e.cause?.javaClass?.simpleName ?: "null"
        // Phase 1 marks a thrown exception; "e.code" is the HTTP status only for HttpException and
        // an empty string otherwise.
        ErrorReporter.report("apiError", mapOf("phase" to 1, "exception" to e.javaClass.simpleName, "e.code" to (if (e is HttpException) e.code() else ""), "code" to dto.code, "msg" to dto.msg, "httpMsg" to bodyStr, "type" to ae.type.name, "cause" to cause, "xid" to (xid ?: RequestTrace.current.xid()), "requestUrl" to (rUrl ?: ""), "requestMethod" to (rMethod ?: ""), "requestBody" to (rBody ?: ""), "stackTrace" to ErrorReporter.stackTrace()), upload = true)
        RequestTrace.clear(); return dto
    }

    // The body reported here was captured right after the call, before any clear.
    if (r.code != 0) { ErrorReporter.report("apiError", mapOf("phase" to 2, "code" to r.code, "msg" to r.msg, "reason" to r.reason, "data" to r.data, "xid" to t.xid(), "requestUrl" to (rUrl ?: ""), "requestMethod" to (rMethod ?: ""), "requestBody" to (body ?: ""), "stackTrace" to ErrorReporter.stackTrace()), upload = true); t.clear() }
    return r
}

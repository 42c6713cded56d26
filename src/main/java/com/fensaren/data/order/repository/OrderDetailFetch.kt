/*
 * Fetches a table or parent order detail through orderApi and returns either the server's
 * BaseModel or, when the call throws, an error model built from ApiException. The request URL,
 * method and body are captured for error reports, from RequestTrace.CurrentRequest or from the
 * HttpException's raw request. A thrown failure is reported as phase 1 and returns early. A
 * response with a nonzero code is reported as phase 2 but still returned. Both reporting paths
 * clear RequestTrace.current afterwards.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/** 获取桌码或主订单详情 (isTableOrder=true: table, false: parent) */
suspend fun OrderRepository.fetchTableOrParentOrderDetail(orderId: String, shopId: String, isTableOrder: Boolean): BaseModel<OrderDetailModel> {
    // Declared outside the try so both the catch block and the nonzero-code check can put them in
    // reports.
    var reqUrl: String? = null; var reqMethod: String? = null; var reqBody: String? = null
    val resp = try {
        val result = if (isTableOrder) orderApi.getTableOrderDetail(orderId, shopId) else orderApi.getParentOrderDetail(orderId, shopId)
        // Read only after the call returns, so a throwing call skips this and the catch block
        // fills the values instead.
        val req = RequestTrace.CurrentRequest
        reqUrl = req.url(); reqMethod = req.method(); reqBody = req.body()
        result
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation from being reported or turned into an error
        // response.
        if (e is CancellationException) throw e
        e.printStackTrace()
        if (e is HttpException) {
            val request = e.response()?.raw()?.request
            reqUrl = request?.url?.toString(); reqMethod = request?.method
            // The body is copied into a buffer and cut to 8192 characters plus a marker, so a
            // 10000-character body keeps its first 8192. Any read failure leaves null.
            reqBody = try { request?.body?.let { body -> Buffer().also { body.writeTo(it) }.readString(Charsets.UTF_8).let { if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it } } } catch (ex: Exception) { null }
        }
        // Non-HTTP errors, and HTTP errors without a request URL, fall back to the current trace.
        if (reqUrl == null) { val trace = RequestTrace.CurrentRequest; reqUrl = trace.url(); reqMethod = trace.method(); reqBody = trace.body() }
        var xidFromHeader: String? = null; var httpBodyMsg: String? = null
        // An ignored 401 is reported with only the last four characters of each token.
        if (e is HttpException) {
            // 仅当 401 请求携带的正是当前 token 时才判定登录失效
            if (e.code() == 401) { val req = e.response()?.raw()?.request; val rt = req?.header("Authorization")?.removePrefix("Bearer "); val ct = SessionCache.userToken; if (rt == ct && ct.isNotEmpty()) SessionManager.onUnauthorized() else ErrorReporter.report("Exception", mapOf("msg" to "收到旧请求或空请求的401，已忽略", "requestToken" to rt?.let { "***" + it.takeLast(4) }, "currentToken" to "***" + ct.takeLast(4), "requestUrl" to reqUrl.orEmpty(), "requestMethod" to reqMethod.orEmpty(), "requestBody" to reqBody.orEmpty(), "stackTrack" to ErrorReporter.stackTrace())) }
            xidFromHeader = e.response()?.headers()?.get("x-tid")
            // Reads at most 8192 bytes: the content length when it is known and smaller, otherwise
            // 8192 (for example when the length is -1). Failures give null.
            httpBodyMsg = try { e.response()?.errorBody()?.source()?.use { Buffer().also { buf -> val blen = e.response()?.errorBody()?.contentLength() ?: 0L; it.read(buf, if (blen >= 0) minOf(8192L, blen) else 8192L) }.readUtf8() } } catch (ex: Exception) { null }
        }
        val mapped = ApiException.from(e); val errorResp = mapped.toResponse()
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to errorResp.code,
            "msg" to errorResp.msg, "httpMsg" to httpBodyMsg,
            "type" to mapped.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xidFromHeader ?: RequestTrace.CurrentRequest.xid()),
            "requestUrl" to reqUrl.orEmpty(), "requestMethod" to reqMethod.orEmpty(),
            "requestBody" to reqBody.orEmpty(), "stackTrace" to ErrorReporter.stackTrace(),
        ), upload = true); RequestTrace.current.clear()
        return errorResp
    }
    // A nonzero code counts as a business failure: it is reported, but the response goes back to
    // the caller unchanged.
    if (resp.code != 0) {
        ErrorReporter.report("apiError", mapOf(
            "phase" to 2,
            "code" to resp.code,
            "msg" to resp.msg, "reason" to resp.reason, "data" to resp.data,
            "xid" to RequestTrace.CurrentRequest.xid(), "requestUrl" to reqUrl.orEmpty(), "requestMethod" to reqMethod.orEmpty(),
            "requestBody" to reqBody.orEmpty(), "stackTrace" to ErrorReporter.stackTrace(),
        ), upload = true); RequestTrace.current.clear()
    }
    return resp
}

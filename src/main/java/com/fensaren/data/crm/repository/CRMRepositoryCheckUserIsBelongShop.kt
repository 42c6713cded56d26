/*
 * Calls checkUserIsBelongShop and converts every outcome into a BaseModel, with error logging on
 * the way. A successful call records the request from RequestTrace.current, and a non-zero code is
 * logged as a phase 2 apiError, after which the trace is cleared. A thrown failure takes its
 * request details from the HttpException's raw request when possible and falls back to
 * RequestTrace.current. It checks a 401 against the cached token before logging out, reads a capped
 * error body, and returns the model from ApiException.toResponse after a phase 1 log. The trace is
 * shared, so it must belong to this call when read.
 */
package com.fensaren.data.crm.repository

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
 * params are forwarded unchanged to checkUserIsBelongShop, and the result is either the server's
 * model or one built from the caught failure.
 */
suspend fun CRMRepository.checkUserIsBelongShopWithErrorHandler(
    params: Map<String, Any?>
): BaseModel<Any> {
    // These are kept outside the try so that whichever path runs can record the request for the
    // log; on a path that never sets them, the logs show empty strings.
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    val response = try {
        // 调用网络接口
        val result = crmApi.checkUserIsBelongShop(params)
        // These are read immediately after the call returns, while the trace still holds this
        // request.
        reqUrl = RequestTrace.current.url()
        reqMethod = RequestTrace.current.method()
        reqBody = RequestTrace.current.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        // ========== 第一阶段：接口调用异常，没有得到返回 ==========
        e.printStackTrace()

        // 1. 从异常中直接提取请求URL和Body（来自实际发出的请求）
        // 尝试从 HttpException 的 response.raw().request 提取
        if (e is HttpException) {
            val raw = e.response()?.raw()
            val rawReq = raw?.request
            reqUrl = rawReq?.url?.toString()
            reqMethod = rawReq?.method

            // The captured body is cut at 8192 characters, so a 9000-character body logs 8192
            // characters followed by "...(truncated)". A failing writeTo gives null.
            reqBody = rawReq?.body?.let {
                try {
                    val buffer = Buffer().also { b -> it.writeTo(b) }
                    val str = buffer.readString(Charsets.UTF_8)
                    if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                } catch (ex: Exception) { null }
            }
        }
        // 兜底：用 RequestTrace.current 记录的请求信息
        if (reqUrl == null) {
            // This fallback covers failures that carry no HTTP response, and an HttpException
            // whose raw request has no URL.
            reqUrl = RequestTrace.current.url()
            reqMethod = RequestTrace.current.method()
            reqBody = RequestTrace.current.body()
        }

        var xTid: String? = null
        var httpMsg: String? = null

        // 处理401、获取 x-tid 和错误体
        if (e is HttpException) {
            // 401：请求所用 token 与当前 token 一致且不为空时才登出
            if(e.code()==401){
                // "Bearer " is removed so the header value matches the format of
                // TokenCache.currentToken(). Logout happens only when both tokens are equal and
                // non-empty; a 401 from a request with an old or missing token is logged instead.
                val requestToken = e.response()?.raw()?.request
                    ?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken=TokenCache.currentToken()
                if(requestToken==currentToken&&!currentToken.isNullOrEmpty()){
                    SessionManager.onUnauthorized()
                }else{
                    // Only the first four characters of each token reach the log, followed by
                    // "***".
                    ErrorReporter.logEvent("Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken"  to requestToken?.let { it.take(4) + "***" },
                        "currentToken" to currentToken?.let { it.take(4) + "***" },
                        "requestUrl" to (reqUrl ?: ""),
                        "requestMethod" to (reqMethod ?: ""),
                        "requestBody" to (reqBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    ))
                }
            }

            // Because of the elvis operator, the x-tid header wins over RequestTrace.current.xid() in
            // the phase 1 log.
            xTid = e.response()?.headers()?.get("x-tid")
            val errorBody = e.response()?.errorBody()
            httpMsg = try {
                errorBody?.let { body ->
                    body.source().use { source ->
                        val buffer = Buffer()
                        // The read is capped at 8192 bytes or the declared length, whichever is
                        // smaller. An unknown length (-1) uses 8192, and a declared 300 reads up
                        // to 300.
                        source.read(buffer, minOf(8192L, body.contentLength().let { if (it >= 0) it else 8192L }))
                        buffer.readUtf8()
                    }
                }
            } catch (ex: Exception) { null }
        }

        // fromThrowable sets the type that is logged and, through toResponse, the code and msg
        // that the caller receives.
        val apiEx = ApiException.from(e)
        val errorResp = apiEx.toResponse()

        ErrorReporter.logEvent(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorResp.code,
                "msg" to errorResp.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: RequestTrace.current.xid()),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.current.clear()// 请求结束清空
        // 返回错误响应
        return errorResp
    }

    // 请求成功：code 不为0时记录错误日志，并清空请求信息
    if (response.code != 0) {
        // A non-zero code from a completed call is logged with the server's reason and data, and
        // the trace is cleared afterwards.
        ErrorReporter.logEvent(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.current.clear()
    }
    // With code 0, the response passes straight through without logging.
    return response
}

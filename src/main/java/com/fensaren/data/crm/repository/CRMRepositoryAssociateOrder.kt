/*
 * Wraps the associate-order and cancel-associate-order calls so that the caller gets a BaseModel
 * back instead of a thrown failure. On success, the request URL, method and body are copied from
 * RequestTrace.current. A non-zero code is then logged as a phase 2 apiError and the trace is
 * cleared. On any Throwable, the request details come from the HttpException's raw request when it
 * has one, otherwise from RequestTrace.current. A 401 may end the session, and ApiException turns the
 * failure into the returned model, which is logged as phase 1. RequestTrace.current is shared state,
 * so it must still describe this call when it is read here.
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
 * isCancel chooses cancelAssociateOrder instead of associateOrder, and params go unchanged to
 * whichever endpoint runs.
 */
suspend fun CRMRepository.associateOrderWithErrorHandler(
    isCancel: Boolean,
    params: Map<String, Any?>
): BaseModel<Any> {
    // These are declared outside the try so that both the success path and the catch block can
    // fill them for logging; they stay null until one path sets them.
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    val response = try {
        // 调用网络接口
        val result = if (isCancel) {
            crmApi.cancelAssociateOrder(params)
        } else {
            crmApi.associateOrder(params)
        }
        // The trace is read right after the call returns, before anything clears it, so a phase 2
        // log reports this request.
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

            // The body is written into an okio Buffer and decoded as UTF-8. A 10000-character body
            // logs its first 8192 characters plus "...(truncated)". Any failure while writing
            // yields null instead of breaking the error path.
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
            // This runs for every Throwable that is not an HttpException, and for an HttpException
            // whose raw request gave no URL.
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
                // The leading "Bearer " is stripped so the value compares with the raw cached
                // token; "Bearer abc" becomes "abc". A 401 from a request sent with a different or
                // empty token is only logged, so it cannot end a session whose token has since
                // changed.
                val requestToken = e.response()?.raw()?.request
                    ?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken=TokenCache.currentToken()
                if(requestToken==currentToken&&!currentToken.isNullOrEmpty()){
                    SessionManager.onUnauthorized()
                }else{
                    // Tokens are masked to their first four characters, so "abcd1234" logs as
                    // "abcd***".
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

            // The x-tid header is preferred for the log's xid; RequestTrace.current.xid() is used
            // only when the header is absent.
            xTid = e.response()?.headers()?.get("x-tid")
            val errorBody = e.response()?.errorBody()
            httpMsg = try {
                errorBody?.let { body ->
                    body.source().use { source ->
                        val buffer = Buffer()
                        // At most 8192 bytes are requested. A body of known length 500 asks for
                        // 500, and an unknown length of -1 asks for 8192. use closes the source,
                        // and a read error leaves httpMsg null.
                        source.read(buffer, minOf(8192L, body.contentLength().let { if (it >= 0) it else 8192L }))
                        buffer.readUtf8()
                    }
                }
            } catch (ex: Exception) { null }
        }

        // The same model that is logged is returned, so the caller sees the code and msg that the
        // phase 1 log reports.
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
        // Code 0 counts as success and is returned without logging. Any other code is a business
        // error, reported with the server's msg, reason and data.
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
    // The server's model is returned as it came in both cases; only the logging differs.
    return response
}

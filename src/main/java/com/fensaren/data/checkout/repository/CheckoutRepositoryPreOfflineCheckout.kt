/*
 * Posts the given params to the pre-offline-checkout endpoint and returns its BaseModel, turning
 * any thrown failure other than a cancellation into a BaseModel through ApiException instead of
 * propagating it. The request is snapshotted first, then a 401 is checked against the cached
 * token. A thrown failure logs a phase 1 entry and a nonzero business code logs phase 2.
 * RequestTrace.current is cleared only after one of those logs.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.project_common.model.BaseModel
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

suspend fun CheckoutRepository.preOfflineCheckout(params: Map<String, Any?>): BaseModel<PreOfflineCheckout> {
    // These stay null until filled from the trace data on success or from the failed request; any
    // still null are logged as empty strings.
    var urlSnapshot: String? = null
    var methodSnapshot: String? = null
    var bodySnapshot: String? = null
    val response: BaseModel<PreOfflineCheckout>
    try {
        response = checkoutApi.preOfflineCheckout(params)
        // This is taken right after the call, while RequestTrace.current still describes this
        // request.
        urlSnapshot = RequestTrace.current.url()
        methodSnapshot = RequestTrace.current.method()
        bodySnapshot = RequestTrace.current.body()
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        // 输出详细错误日志便于定位
        t.printStackTrace()

        // 捕获 URL（可能来自 HttpException 的原始请求或本地临时值）
        if (t is retrofit2.HttpException) {
            // The request recorded inside the HTTP failure is preferred because it is the exact
            // request that got the error response.
            val rawReq = t.response()?.raw()?.request
            urlSnapshot = rawReq?.url?.toString()
            methodSnapshot = rawReq?.method

            val reqBody = rawReq?.body
            if (reqBody != null) {
                try {
                    val buffer = okio.Buffer()
                    reqBody.writeTo(buffer)
                    bodySnapshot = buffer.readString(Charsets.UTF_8).let {
                        // Bodies longer than 8192 characters are cut, so 9000 characters are
                        // logged as 8192 plus "...(truncated)".
                        if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it
                    }
                } catch (e: Exception) {
                    bodySnapshot = null
                }
            }
        }

        // When no URL came from an HttpException, the trace data is used, which covers every
        // non-HTTP failure.
        if (urlSnapshot == null) {
            urlSnapshot = RequestTrace.current.url()
            methodSnapshot = RequestTrace.current.method()
            bodySnapshot = RequestTrace.current.body()
        }

        // 401 静默处理：旧请求 token 与当前不一致则忽略，一致才清除会话
        if (t is retrofit2.HttpException && t.code() == 401) {
            val requestToken =
                t.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken =
                TokenCache.currentToken()
            // Only a 401 for the token still cached clears the session. A stale token or an empty
            // cache just logs both tokens masked to their last 4 characters, e.g. "***9f2a".
            if (requestToken != currentToken || currentToken.isEmpty()) {
                ErrorReporter.report(
                    "Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略"
                        // token 仅记录末 4 位
                        , "requestToken" to requestToken?.let { if (it.isEmpty()) it else "***" + it.takeLast(4) }
                        , "currentToken" to currentToken.let { if (it.isEmpty()) it else "***" + it.takeLast(4) }
                        , "requestUrl" to (urlSnapshot ?: "")
                        , "requestMethod" to (methodSnapshot ?: "")
                        , "requestBody" to (bodySnapshot ?: "")
                        , "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            } else {
                SessionManager.onUnauthorized()
            }
        }

        // 提取 traceId
        val (traceId, httpErrorMsg) = if (t is HttpException) {
            // 从响应头 x-tid 获取 traceId
            val tidFromTag = t.response()?.headers()?.get("x-tid")
            // 读取错误响应体内容
            val tidFromBody =
                try {
                    t.response()?.errorBody()?.source()?.use { src ->
                        val buffer = okio.Buffer()
                        // 仅读取一段（最多 8KB，且不超过内容长度），避免大对象占用
                        val len = (t.response()?.errorBody()?.contentLength() ?: 0L)
                        // contentLength() is negative when the length is unknown, so the read is
                        // capped at 8192 bytes; otherwise it reads the smaller of 8192 and the
                        // length.
                        val toRead = if (len < 0) 8192L else minOf(8192L, len)
                        src.read(buffer, toRead)
                        buffer.readUtf8()
                    }
                } catch (e: Exception) {
                    null
                }
            // This pairs the x-tid header with the error body text; non-HTTP failures get two
            // nulls.
            tidFromTag to tidFromBody
        } else {
            null to null
        }

        val apiEx = ApiException.from(t)
        // This BaseModel is what the caller receives for a failure, and its code and msg are also
        // logged.
        val response = apiEx.toResponse() // 统一为 BaseModel

        // 统一打印（phase 分离链接/业务阶段）
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1
                , "exception" to t::class.java.simpleName
                , "e.code" to (if (t is HttpException) t.code() else "")
                , "code" to response.code
                , "msg" to response.msg
                , "httpMsg" to httpErrorMsg
                , "type" to apiEx.type.name
                , "cause" to (t.cause?.javaClass?.simpleName ?: "null")
                , "xid" to (traceId ?: RequestTrace.current.xid())
                , "requestUrl" to (urlSnapshot ?: "")
                , "requestMethod" to (methodSnapshot ?: "")
                , "requestBody" to (bodySnapshot ?: "")
                , "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
        )
        // The trace data is reset only after the phase 1 log has read xid.
        RequestTrace.current.clear()
        return response
    }
    // A call that returns code 0 is passed back untouched and leaves RequestTrace.current as
    // it was.
    if (response.code != 0) {
        ErrorReporter.report(
        "apiError", mapOf(
            "phase" to 2
            , "code" to response.code
            , "msg" to response.msg
            , "reason" to response.reason
            , "data" to response.data
            , "xid" to RequestTrace.current.xid()
            , "requestUrl" to (urlSnapshot ?: "")
            , "requestMethod" to (methodSnapshot ?: "")
            , "requestBody" to (bodySnapshot ?: "")
            , "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true
    )
        RequestTrace.current.clear()
    }
    return response
}

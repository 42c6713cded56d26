/*
 * Fetches a table order's detail through tableApi and returns a BaseModel in every case except
 * coroutine cancellation, which is rethrown. On success it copies the URL, method and body from
 * RequestTrace.current. On failure it rebuilds the request from the HttpException, falling back to
 * RequestTrace. It then checks a 401 against SessionCache.userToken, reads a capped error body,
 * turns the throwable into a response through ApiException and reports it as phase 1. A returned
 * response whose code is not 0 is reported as phase 2.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 获取桌台详情
 * @param orderId 订单id
 */
suspend fun TableRepository.getTableDetail(orderId : String, shopId: String): BaseModel<PhoneTableDetailModel>{
    // These locals feed whichever report runs, so both reports describe the same request. xid and
    // httpMsg are set only for HTTP failures.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    var xid: String? = null
    var httpMsg: String? = null
    val result = try {
        val result = tableApi.getTableOrderDetail(orderId, shopId)
        // Read right after the call returns, while RequestTrace.current still refers to this
        // request. The values are used only if the code check below reports an error.
        requestUrl = RequestTrace.current.url()
        requestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()

        result
    }catch (e: Throwable){
        // Rethrowing keeps cancellation working. Catching it as a Throwable would otherwise turn a
        // cancelled coroutine into an error response.
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 优先从 HTTP 异常获取 requestUrl，其次降级到 RequestTrace
        if (e is HttpException) {
            val httpRequest = e.response()?.raw()?.request
            requestUrl = httpRequest?.url?.toString()
            requestMethod = httpRequest?.method
            // The body is written into a buffer to get its text. A body that cannot be written
            // yields null, so this step cannot break the error path.
            requestBody = httpRequest?.body?.let { body ->
                try {
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    // For example, a 10000-character body is kept as its first 8192 characters
                    // plus the truncation marker.
                    if (bodyStr.length > 8192) bodyStr.substring(0, 8192) + "...(truncated)" else bodyStr
                } catch (ex: Exception) {
                    null
                }
            }
        } else {
            requestBody = null
        }
        // A missing URL, for instance from a non-HTTP failure, means all three fields are taken
        // from RequestTrace. This overwrites any method or body read above.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        // 读取 xid 和 httpMsg
        // 401 时还需从 HTTP 请求头拿到「被校验的 token」以判断是不是收到旧请求/旧用户的 401
        var checkToken: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                checkToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // The unauthorized handler runs only when this request carried the current,
                // non-empty token. A 401 for a request sent with an older token, or with none, is
                // only reported.
                if (checkToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // token 只记录末尾几位
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to checkToken?.let { "***" + it.takeLast(4) },
                            "currentToken" to "***" + currentToken.takeLast(4),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        ),
                    )
                }
            }
            // x-tid is read for HTTP failures only. When it is absent, the report falls back to
            // RequestTrace.xid().
            xid = e.response()?.headers()?.get("x-tid")
            try {
                val responseBody = e.response()?.errorBody()
                val bufferedSource = responseBody?.source()
                if (bufferedSource != null) {
                    bufferedSource.use { source ->
                        val buffer = okio.Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // A negative content length means the size is unknown, so at most 8192
                        // bytes are read. A length of 100 reads at most 100 bytes.
                        val limit = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                        source.read(buffer, limit)
                        httpMsg = buffer.readUtf8()
                    }
                }
            } catch (ex: Exception) {
                httpMsg = null
            }
        }

        // The caller receives the response built by ApiException from the throwable, not the raw
        // HTTP body. The body text appears only in the report.
        val exception = ApiException.from(e)
        val response = exception.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        // RequestTrace.current.clear() runs only on the paths that log an error here.
        RequestTrace.current.clear()

        // This returns from the whole function, so the code check below only sees responses the
        // API actually delivered.
        return response
    }

    // Only code 0 passes silently. Any other code is reported along with the trace captured after
    // the call, and the response is still returned unchanged.
    if(result.code != 0){
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to RequestTrace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        RequestTrace.current.clear()
    }

    return result
}

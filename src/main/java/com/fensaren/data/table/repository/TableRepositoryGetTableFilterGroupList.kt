/*
 * Fetches the table filter group list for a shop through tableApi and returns a BaseModel in every
 * case except coroutine cancellation, which is rethrown. A successful call records the URL, method
 * and body from RequestTrace.current. A failed call recovers them from the HttpException or
 * RequestTrace, then checks a 401 against the current session token. It reads up to 8192 bytes of
 * the error body, maps the throwable to a response through ApiException and reports it as phase 1.
 * Returned responses with a code other than 0 are reported as phase 2.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.table.model.TableFilterGroupListModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 获取桌台筛选key列表
 * @param shopId 店铺id
 */
suspend fun TableRepository.getTableFilterGroupList(shopId : String): BaseModel<TableFilterGroupListModel> {
    // These values are shared by the failure report and the non-zero-code report. xid and httpMsg
    // stay null unless the failure is an HttpException.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    var xid: String? = null
    var httpMsg: String? = null
    val response = try {
        // The shop id is sent as the single shop_id entry of a map rather than as a plain
        // argument.
        val response = tableApi.getTableFilterGroupList(mapOf(
            "shop_id" to shopId
        ))

        // Captured immediately after the call so RequestTrace.current still matches this request
        // when a non-zero code is reported below.
        requestUrl = RequestTrace.current.url()
        requestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()

        response
    } catch (e: Throwable) {
        // Cancellation must propagate. Without this check the catch-all Throwable handler would
        // report it and return an error response.
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 优先从 HTTP 异常获取 requestUrl，其次降级到 RequestTrace
        if (e is HttpException) {
            val httpRequest = e.response()?.raw()?.request
            requestUrl = httpRequest?.url?.toString()
            requestMethod = httpRequest?.method
            // Writing the request body to a buffer recovers its text. Any exception while writing
            // gives null instead of escaping the error handling.
            requestBody = httpRequest?.body?.let { body ->
                try {
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    // For example, a 9000-character body is kept as its first 8192 characters
                    // followed by the truncation marker.
                    if (bodyStr.length > 8192) bodyStr.substring(0, 8192) + "...(truncated)" else bodyStr
                } catch (ex: Exception) {
                    null
                }
            }
        } else {
            requestBody = null
        }
        // A null URL, as for a non-HTTP failure or a response without a raw request, triggers the
        // RequestTrace fallback for URL, method and body together.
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
                // Only a 401 for a request that sent the current, non-empty token reaches the
                // unauthorized handler. Other 401s, from an older token or no token, are reported
                // and otherwise ignored.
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
            // This header is preferred for the report's xid. RequestTrace.xid() is used when it is
            // missing or the failure is not HTTP.
            xid = e.response()?.headers()?.get("x-tid")
            try {
                val responseBody = e.response()?.errorBody()
                val bufferedSource = responseBody?.source()
                if (bufferedSource != null) {
                    bufferedSource.use { source ->
                        val buffer = okio.Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // An unknown length, signalled by a negative value, caps the read at 8192
                        // bytes. A 50-byte body is read with a limit of 50.
                        val limit = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                        source.read(buffer, limit)
                        httpMsg = buffer.readUtf8()
                    }
                }
            } catch (ex: Exception) {
                // A failure while reading the error body leaves httpMsg null rather than
                // interrupting the report.
                httpMsg = null
            }
        }

        // The response handed back to the caller is derived by ApiException from the throwable
        // itself, independent of the error body text read above.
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
        // RequestTrace.current.clear() is called only on the paths that log an error.
        RequestTrace.current.clear()
        
        // This exits the function, so the phase 2 check below runs only for responses the API
        // returned.
        return response
    }

    // Any code other than 0 is reported with the request captured after the call. The response is
    // returned unchanged either way.
    if(response.code != 0){
        ErrorReporter.report(
            "apiError",
            mapOf(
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
            upload = true,
        )
        RequestTrace.current.clear()
    }

    return response
}

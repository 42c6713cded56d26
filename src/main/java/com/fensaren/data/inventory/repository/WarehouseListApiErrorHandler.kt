/*
 * Runs a suspending warehouse list request and converts every thrown error into a BaseModel
 * response while reporting it through ErrorReporter. Successful calls take their URL, method and
 * body from RequestTrace.CurrentRequest, and a result with a non-zero code is uploaded as a phase
 * 2 report. Failures first gather request details, preferring the HttpException's own raw request
 * over RequestTrace. They then handle a 401 by comparing tokens, read a bounded slice of the error
 * body and upload a phase 1 report. The response built by ApiException is returned.
 * RequestTrace.CurrentRequest is cleared after either report, and maskToken shortens tokens before
 * they reach a log.
 */
package com.fensaren.data.inventory.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.inventory.model.WarehouseListModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 仓库列表接口错误处理
 * 拉取后端数据并处理校验
 */
suspend fun warehouseListApiErrorHandler(
    params: Map<String, Any>,
    call: suspend (Map<String, Any>) -> BaseModel<BaseListModel<WarehouseListModel>>
): BaseModel<BaseListModel<WarehouseListModel>> {
    // Null means the detail was not found; the reports substitute an empty string.
    var requestUrl: String? = null
    var method: String? = null
    var body: String? = null
    val result = try {
        val model = call(params)
        val requestInfo = RequestTrace.CurrentRequest
        requestUrl = requestInfo.url()
        method = requestInfo.method()
        body = requestInfo.body()
        model
    } catch (e: Throwable) {
        // A CancellationException must keep propagating, otherwise cancelling the caller's
        // coroutine would yield an error model instead of stopping it.
        if (e is CancellationException) throw e
        e.printStackTrace()
        val isHttpException = e is HttpException
        if (isHttpException) {
            // Taking the request from the failed response ties the logged URL, method and body to
            // the exact request that got the HTTP error.
            val response = (e as HttpException).response()?.raw()?.request
            requestUrl = response?.url?.toString()
            method = response?.method
            body = try {
                response?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val jsonBody = buffer.readString(Charsets.UTF_8)
                    // Request bodies longer than 8192 characters are cut there and marked with
                    // ...(truncated); shorter ones are logged whole.
                    val maxBodyLength = 8192
                    if (jsonBody.length <= maxBodyLength) {
                        jsonBody
                    } else {
                        jsonBody.substring(0, maxBodyLength) + "...(truncated)"
                    }
                }
            } catch (_: Exception) {
                null
            }
        }
        // Used when the error was not an HttpException or carried no raw request, so the report
        // still names a URL when RequestTrace has one.
        if (requestUrl == null) {
            val requestInfo = RequestTrace.CurrentRequest
            requestUrl = requestInfo.url()
            method = requestInfo.method()
            body = requestInfo.body()
        }
        var tid: String? = null
        var error: String? = null
        if (isHttpException) {
            val exception = e as HttpException
            val code = exception.code()
            if (code == 401) {
                val tokenCur = SessionCache.userToken
                val tokenReq =
                    exception.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                // The session is ended only when the rejected request used the token currently
                // stored and that token is non-empty; any other 401 is logged as ignored.
                if (tokenReq == tokenCur && tokenCur.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter
                        .report("Exception", mutableMapOf<String, Any?>().apply {
                            this["msg"] = "收到旧请求或空请求的401，已忽略"
                            this["requestToken"] = maskToken(tokenReq)
                            this["currentToken"] = maskToken(tokenCur)
                            this["requestUrl"] = requestUrl ?: ""
                            this["requestMethod"] = method ?: ""
                            this["requestBody"] = body ?: ""
                            this["stackTrack"] = ErrorReporter.stackTrace()
                        })
                }
            }

            // The x-tid response header takes priority over RequestTrace's xid when the phase 1
            // report is built.
            tid = exception.response()?.headers()?.get("x-tid")
            error = try {
                exception.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val httpBody = exception.response()?.errorBody()
                    val contentLength = httpBody?.contentLength() ?: 0L
                    val maxBytes = 8192L
                    // The error body read is bounded: a known length of 500 reads 500 bytes, 50000
                    // reads 8192, and -1 (unknown) reads up to 8192.
                    val bytesToRead = if (contentLength >= 0) minOf(maxBytes, contentLength) else maxBytes
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }
        // The throwable is converted into a typed ApiException, and its response is what this
        // function returns instead of rethrowing.
        val exception = ApiException.from(e)
        val response = exception.toResponse()
        ErrorReporter
            .report("apiError", mutableMapOf<String, Any?>().apply {
                this["phase"] = 1
                this["exception"] = e.javaClass.simpleName
                this["e.code"] = if (isHttpException) (e as HttpException).code() else ""
                this["code"] = response.code
                this["msg"] = response.msg
                this["httpMsg"] = error
                this["type"] = exception.type.name
                this["cause"] = e.cause?.javaClass?.simpleName ?: "null"
                this["xid"] = tid ?: RequestTrace.CurrentRequest.xid()
                this["requestUrl"] = requestUrl ?: ""
                this["requestMethod"] = method ?: ""
                this["requestBody"] = body ?: ""
                this["stackTrace"] = ErrorReporter.stackTrace()
            }, upload = true)
        // Clearing happens after the report so the report can still read the trace xid.
        RequestTrace.CurrentRequest.clear()
        return response
    }
    // 业务错误码非0时上报
    if (result.code != 0) {
        ErrorReporter
            .report("apiError", mutableMapOf<String, Any?>().apply {
                this["phase"] = 2
                this["code"] = result.code
                this["msg"] = result.msg
                this["reason"] = result.reason
                this["data"] = result.data
                // Only the trace xid is available here, since a successful call exposes no
                // response headers to this function.
                this["xid"] = RequestTrace.CurrentRequest.xid()
                this["requestUrl"] = requestUrl ?: ""
                this["requestMethod"] = method ?: ""
                this["requestBody"] = body ?: ""
                this["stackTrace"] = ErrorReporter.stackTrace()
            }, upload = true)
        RequestTrace.CurrentRequest.clear()
    }
    return result
}

// 日志中只保留令牌末尾几位
private fun maskToken(token: CharSequence?): String? =
    token?.let {
        when {
            it.isEmpty() -> ""
            // Short tokens are replaced entirely by ****, longer ones show only their last four
            // characters, an empty token stays empty, and null gives null.
            it.length <= 4 -> "****"
            else -> "****" + it.takeLast(4)
        }
    }

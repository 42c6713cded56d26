/*
 * Wraps a suspending shop-info list request so that any failure comes back as a BaseModel instead
 * of an exception, and every failure is reported through ErrorReporter. The call runs first; on
 * success the URL, method and body are read from RequestTrace.CurrentRequest, and a non-zero
 * business code triggers a phase 2 report. On a thrown error, request details come from the
 * HttpException's raw request when there is one, otherwise from RequestTrace. A 401 may end the
 * session, then a phase 1 report is uploaded and ApiException turns the error into the returned
 * response. Both report paths clear RequestTrace.CurrentRequest, and tokens pass through maskToken
 * before being logged.
 */
package com.fensaren.data.inventory.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.inventory.model.ShopInfoListModel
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
 * 门店信息
 * 拉取后端数据并处理校验
 */
suspend fun shopInfoListApiErrorHandler(
    params: Map<String, Any>,
    call: suspend (Map<String, Any>) -> BaseModel<BaseListModel<ShopInfoListModel>>
): BaseModel<BaseListModel<ShopInfoListModel>> {
    // These stay null until a trace source fills them; every report writes an empty string in
    // place of null.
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
        // Cancellation is rethrown so the coroutine still stops; catching it here would turn a
        // cancelled job into an error response.
        if (e is CancellationException) throw e
        e.printStackTrace()
        val isHttpException = e is HttpException
        if (isHttpException) {
            // The raw OkHttp request behind the failed response is preferred over RequestTrace
            // because it is the request that actually produced the error.
            val response = (e as HttpException).response()?.raw()?.request
            requestUrl = response?.url?.toString()
            method = response?.method
            body = try {
                response?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val jsonBody = buffer.readString(Charsets.UTF_8)
                    val maxBodyLength = 8192 // 限制8KB
                    // Bodies are capped at 8192 characters, so a 10000-character body is logged as
                    // its first 8192 characters followed by ...(truncated).
                    if (jsonBody.length <= maxBodyLength) {
                        jsonBody
                    } else {
                        jsonBody.substring(0, maxBodyLength) + "...(truncated)"
                    }
                }
            } catch (_: Exception) {
                // 请求体不可读取（如stream）时，忽略
                null
            }
        }
        // Non-HTTP errors, or an HttpException without a raw request, fall back to whatever
        // RequestTrace currently holds.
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
                // Only a 401 for the token still held in SessionCache ends the session; a 401
                // carrying an older or missing token is just reported, so a stale reply cannot log
                // out a newer session.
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

            // When the response has an x-tid header, it replaces the RequestTrace xid in the phase
            // 1 report.
            tid = exception.response()?.headers()?.get("x-tid")
            error = try {
                exception.response()?.errorBody()?.source()?.use { source ->
                    // 防止超大包，仅读需要的部分
                    val buffer = Buffer()
                    val httpBody = exception.response()?.errorBody()
                    val contentLength = httpBody?.contentLength() ?: 0L
                    val maxBytes = 8192L
                    // Reads at most 8192 bytes: a declared length of 300 reads 300, 20000 reads
                    // 8192, and -1 (unknown length) reads 8192.
                    val bytesToRead = if (contentLength >= 0) minOf(maxBytes, contentLength) else maxBytes
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }
        // ApiException maps the throwable to a typed error whose response becomes the return
        // value, so callers receive a model rather than an exception.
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
        // The trace is cleared only after the report has read its xid.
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
                // No response headers exist on this path, so the xid always comes from
                // RequestTrace.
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
            // Tokens of one to four characters are fully hidden, longer ones keep their last four
            // (abcdef1234 becomes ****1234), and a null token stays null.
            it.length <= 4 -> "****"
            else -> "****" + it.takeLast(4)
        }
    }

/*
 * Wraps one newPrintReport call so that every outcome comes back as a BaseModel rather than a
 * thrown exception. invoke makes the call and then reads the request details kept in
 * RequestTrace.current. Any throw is passed to handleFailure, which converts it through ApiException
 * and uploads a phase-1 "apiError" event. A returned response with a non-zero code is uploaded as
 * phase 2. Both logging paths reset the shared RequestTrace.current afterwards.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/** 新打印报表接口的错误处理，记录 apiError 埋点。 */
internal class NewPrintReportErrorHandler(
    private val repository: CloudPrinterRepository,
    private val params: Map<String, Any>,
) {

    suspend operator fun invoke(): BaseModel<Any> {
        val response = try {
            repository.cloudPrinterApi.newPrintReport(params)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            // Nothing is known about the request yet, so handleFailure must find its details in
            // the HttpException or in the trace.
            return handleFailure(e, null, null)
        }

        val requestSpec = try {
            RequestTrace.current
        } catch (e: Throwable) {
            return handleFailure(e, null, null)
        }

        var url: String? = null
        var method: String? = null
        val body = try {
            url = requestSpec.url()
            method = requestSpec.method()
            requestSpec.body()
        } catch (e: Throwable) {
            // 已读取到的 url/method 会保留下来供失败埋点使用
            return handleFailure(e, url, method)
        }

        // A non-zero code is a business error carried by a normal response. The server's msg,
        // reason and data are logged, and the response is still returned unchanged.
        if (response.code != 0) {
            ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to requestSpec.xid(),
                    "requestUrl" to (url ?: ""),
                    "requestMethod" to (method ?: ""),
                    "requestBody" to (body ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            requestSpec.clear()
        }
        return response
    }

    /**
     * requestUrlIn and requestMethodIn are whatever invoke read before failing and may be null.
     * The request body always starts unknown here.
     */
    private fun handleFailure(
        e: Throwable, requestUrlIn: String?, requestMethodIn: String?
    ): BaseModel<Any> {
        e.printStackTrace()
        val ex = e as? HttpException
        var requestUrl = requestUrlIn
        var requestMethod = requestMethodIn
        var requestBody: String? = null
        // For an HTTP error, the request attached to the raw response overrides the passed-in
        // values. If that request is absent, the fields become null.
        if (ex != null) {
            val request = ex.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = request?.let { readRequestBody(it) }
        }
        // When no URL was found, the method and body are also replaced with the trace's values.
        if (requestUrl == null) {
            val requestSpec = RequestTrace.current
            requestUrl = requestSpec.url()
            requestMethod = requestSpec.method()
            requestBody = requestSpec.body()
        }
        var xTid: String? = null
        var errBody: String? = null
        if (ex != null) {
            // The session is cleared only when the rejected request carried the current, non-empty
            // token. For example, a request sent with "abc123" after the token became "xyz789" is
            // only logged as an ignored 401.
            if (ex.code() == 401) {
                // A missing Authorization header gives null, which never equals the non-null
                // current token, so that case ends in the ignored branch.
                val request401Token = ex.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                if (request401Token == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(request401Token),
                            "currentToken" to maskToken(currentToken),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            xTid = ex.response()?.headers()?.get("x-tid")
            errBody = readErrorBody(ex)
        }
        // The caller receives ApiException's converted response, with its code and msg, in place
        // of the exception.
        val ae = ApiException.from(e)
        val resp = ae.toResponse()
        val cause = e.cause
        val causeName = cause?.javaClass?.simpleName ?: "null"
        // "e.code" is the HTTP status for an HttpException and an empty string otherwise. "xid"
        // prefers the response's x-tid header over the trace's xid.
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (ex != null) ex.code() else "",
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to errBody,
                "type" to ae.type.name,
                "cause" to causeName,
                "xid" to (xTid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.current.clear()
        return resp
    }

    /** 只保留 token 末尾 4 位，避免把完整凭证写入日志。 */
    private fun maskToken(token: CharSequence?): String? = when {
        token == null -> null
        // "abcdefgh" becomes "***efgh". "abcd" becomes "****", so short tokens reveal no
        // characters.
        token.length <= 4 -> "*".repeat(token.length)
        else -> "***" + token.subSequence(token.length - 4, token.length)
    }

    private fun readRequestBody(request: okhttp3.Request): String? {
        return try {
            val body = request.body ?: return null
            val buffer = okio.Buffer()
            body.writeTo(buffer)
            var s = buffer.readString(Charsets.UTF_8)
            // A 10000-character body keeps its first 8192 characters, followed by
            // "...(truncated)".
            if (s.length > 8 * 1024) s = s.substring(0, 8 * 1024) + "...(truncated)"
            s
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Missing response, missing error body or any exception gives null.
     */
    private fun readErrorBody(http: HttpException): String? {
        return try {
            val resp = http.response() ?: return null
            val body = resp.errorBody() ?: return null
            body.source().use { source ->
                val buffer = Buffer()
                val len = body.contentLength()
                // Asks for the smaller of 8192 and the declared length: 300 gives 300, 20000 gives
                // 8192. An unknown length of -1 also asks for 8192.
                source.read(buffer, if (len >= 0) minOf(8 * 1024L, len) else 8 * 1024L)
                buffer.readUtf8()
            }
        } catch (_: Exception) {
            null
        }
    }
}

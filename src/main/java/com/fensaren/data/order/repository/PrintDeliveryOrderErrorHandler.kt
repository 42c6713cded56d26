/*
 * Wraps one printDeliveryOrder call so that callers always receive a BaseModel, never an
 * exception. After the call returns, invoke reads the recorded request from RequestTrace.current. A
 * non-zero response code is uploaded as a phase-2 "apiError" event. Any throw, including one while
 * reading the trace, goes to handleFailure. There the error is converted by ApiException, a 401
 * may clear the session, and a phase-1 event is uploaded. Each logging path resets
 * RequestTrace.current once it has logged.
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

/** 打印配送单接口的错误处理，记录 apiError 埋点。 */
internal class PrintDeliveryOrderErrorHandler(
    private val repository: CloudPrinterRepository,
    private val params: Map<String, Any>,
) {

    /**
     * Returns the server response as is, whatever its code. Only a throw is replaced by
     * handleFailure's result.
     */
    suspend operator fun invoke(): BaseModel<Any> {
        val response = try {
            repository.cloudPrinterApi.printDeliveryOrder(params)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // No request details exist at this point, so handleFailure has to look them up itself.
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

        // A non-zero code is logged here with the server's msg, reason and data. A code-0 response
        // leaves the trace untouched.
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
     * Request URL and method arrive only if invoke read them before the throw. The body is always
     * looked up here.
     */
    private fun handleFailure(
        e: Throwable, requestUrlIn: String?, requestMethodIn: String?
    ): BaseModel<Any> {
        e.printStackTrace()
        val ex = e as? HttpException
        var requestUrl = requestUrlIn
        var requestMethod = requestMethodIn
        var requestBody: String? = null
        // For an HttpException, the OkHttp request on the raw response wins over the passed-in
        // values, even when it is missing and yields nulls.
        if (ex != null) {
            val request = ex.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = request?.let { readRequestBody(it) }
        }
        // When the URL is still null, the method and body are also taken from the trace.
        if (requestUrl == null) {
            val requestSpec = RequestTrace.current
            requestUrl = requestSpec.url()
            requestMethod = requestSpec.method()
            requestBody = requestSpec.body()
        }
        var xTid: String? = null
        var errBody: String? = null
        if (ex != null) {
            // Logout happens only if the 401 came for the token currently cached and that token is
            // non-empty. For example, a 401 for "old111" after switching to "new222" is just
            // logged with both tokens masked.
            if (ex.code() == 401) {
                // Without an Authorization header this is null, so it can never match the non-null
                // cached token.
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
        // The failure reaches the caller as the BaseModel built by ApiException, with that
        // response's code and msg.
        val ae = ApiException.from(e)
        val resp = ae.toResponse()
        val cause = e.cause
        val causeName = cause?.javaClass?.simpleName ?: "null"
        // "e.code" is blank unless e is an HttpException. "cause" is the cause's simple class name
        // or the text "null". The x-tid response header is used as "xid" before the trace's xid.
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
        // A 10-character token shows as "***" plus its last 4 characters. A 3-character token
        // shows as "***", revealing nothing.
        token.length <= 4 -> "*".repeat(token.length)
        else -> "***" + token.subSequence(token.length - 4, token.length)
    }

    private fun readRequestBody(request: okhttp3.Request): String? {
        return try {
            val body = request.body ?: return null
            val buffer = okio.Buffer()
            body.writeTo(buffer)
            var s = buffer.readString(Charsets.UTF_8)
            // The cap is 8 * 1024 = 8192 characters. For example, a 9000-character body is cut to
            // 8192 characters and "...(truncated)" is appended.
            if (s.length > 8 * 1024) s = s.substring(0, 8 * 1024) + "...(truncated)"
            s
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns null when there is no response or error body, or when reading throws.
     */
    private fun readErrorBody(http: HttpException): String? {
        return try {
            val resp = http.response() ?: return null
            val body = resp.errorBody() ?: return null
            body.source().use { source ->
                val buffer = Buffer()
                val len = body.contentLength()
                // A declared length of 500 requests 500 bytes and 50000 requests 8192. An unknown
                // length (-1) also requests 8192.
                source.read(buffer, if (len >= 0) minOf(8 * 1024L, len) else 8 * 1024L)
                buffer.readUtf8()
            }
        } catch (_: Exception) {
            null
        }
    }
}

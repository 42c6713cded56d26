/*
 * Queries the printer API for print content and returns a BaseModel: the server's model on
 * success, or ApiException's error model when the call throws. Url, method and body for the logs
 * are taken from a retrofit HttpException's raw request when there is one, else from
 * RequestTrace.current. On a 401 the session is cleared only if the token in the rejected
 * request's Authorization header equals the non-empty TokenCache token. Both failure kinds, thrown
 * errors (phase 1) and non-zero codes (phase 2), are logged and reset RequestTrace.current,
 * but a code 0 result does not reset it.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import java.net.HttpURLConnection
import kotlinx.coroutines.coroutineScope
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException

// 日志中只保留令牌末尾几位
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length <= 4) "****" else "****" + it.takeLast(4) }

suspend fun PrinterRepository.printContent(params: Map<String, Any>): BaseModel<Map<String, Any>> =
    coroutineScope {
        // Filled in by either branch and read by the logging after it. Whatever is still null is
        // logged as an empty string.
        var url: String? = null
        var method: String? = null
        var body: String? = null
        val model = try {
            val result = printerApi.queryPrintContent(params)
            // Taken immediately after the call, while the trace still holds what this request
            // sent.
            val cachedRequestInfo = RequestTrace.current
            url = cachedRequestInfo.url()
            method = cachedRequestInfo.method()
            body = cachedRequestInfo.body()
            result
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            // 处理 HttpException 时，从 response 中提取请求信息（更准确）
            if (e is retrofit2.HttpException) {
                // Prefers the request recorded in the HTTP response, since it is exactly what went
                // over the wire.
                val request = e.response()?.raw()?.request
                url = request?.url?.toString()
                method = request?.method
                if (request != null) {
                    // Copies the body through an okio Buffer as UTF-8 text. For example, 9000
                    // chars become the first 8192 followed by "...(truncated)". A copy failure
                    // gives null rather than a new exception inside the handler.
                    body = try {
                        request.body?.let { requestBody ->
                            val buffer = Buffer()
                            requestBody.writeTo(buffer)
                            val content = buffer.readString(Charsets.UTF_8)
                            // 请求体过长时截断
                            if (content.length > 8192) content.substring(0, 8192) + "...(truncated)" else content
                        }
                    } catch (ex: Exception) {
                        null
                    }
                }
            }
            // 如果 HttpException 中没有信息，再从 RequestTrace 中取
            if (url == null) {
                // Used when the error was not HTTP or had no URL. Method and body are replaced
                // together with the url so that all three describe one request.
                val requestInfo = RequestTrace.current
                url = requestInfo.url()
                method = requestInfo.method()
                body = requestInfo.body()
            }

            var apiMsg: String? = null
            var xid: String? = null
            if (e is retrofit2.HttpException) {
                // 处理401，非当前请求的过期token不要清除会话
                if (e.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    val errorResponse = e.response()
                    // 从请求头重新获取token而不用更新后的会话
                    val requestToken =
                        errorResponse?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    // 获取当前会话的token
                    val sessionToken = TokenCache.currentToken()

                    // The token compared is the one from the failed request, not the current
                    // session. For "Bearer old1" against a cached "new2", nothing is cleared and
                    // the masked values "****old1" and "****new2" are logged. A matching non-empty
                    // token clears the session.
                    if (requestToken == sessionToken && sessionToken.isNotEmpty()) {
                        // 正在使用的令牌被拒绝 -> 清除会话
                        SessionManager.onUnauthorized()
                    } else {
                        ErrorReporter.report(
                            "Exception", mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to maskToken(requestToken),
                                "currentToken" to maskToken(sessionToken),
                                "requestUrl" to (url ?: ""),
                                "requestMethod" to (method ?: ""),
                                "requestBody" to (body ?: ""),
                                "stackTrack" to ErrorReporter.stackTrace()
                            )
                        )
                    }
                }
                // 读取响应头中的 x-tid 和错误响应体内容
                xid = e.response()?.headers()?.get("x-tid")
                // Caps the read at min(contentLength, 8192), using 8192 when the length is unknown
                // (-1). For example, 500 reads 500 and 50000 reads 8192. One read call may return
                // less, and errors leave apiMsg null.
                try {
                    e.response()?.errorBody()?.let { errorBody ->
                        apiMsg =
                            errorBody.source().use { reader -> Buffer().also { buffer -> reader.read(buffer, errorBody.contentLength().takeIf { it >= 0 }?.let { it.coerceAtMost(8192L) } ?: 8192L) }.readUtf8() }
                    }
                } catch (e: Exception) {
                    // 读取错误体失败，忽略
                    apiMsg = null
                }
            }
            // 统一错误处理，生成统一的 BaseModel 错误响应
            val apiException = ApiException.from(e)
            // What the caller receives is ApiException's model. The error body is used only for
            // the httpMsg log entry.
            val errorModel = apiException.toResponse()
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (e is retrofit2.HttpException) e.code() else "",
                    "code" to errorModel.code,
                    "msg" to errorModel.msg,
                    "httpMsg" to apiMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: RequestTrace.current.xid()),
                    "requestUrl" to (url ?: ""),
                    "requestMethod" to (method ?: ""),
                    "requestBody" to (body ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // Reset before the early return so that stale url, body or xid values do not leak into
            // the next request's logs.
            RequestTrace.current.clear()
            return@coroutineScope errorModel
        }
        // A non-zero code means a business error. The model still goes back to the caller
        // unchanged, after this log entry.
        if (model.code != 0) {
            // 记录业务错误
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to RequestTrace.current.xid(),
                    "requestUrl" to (url ?: ""),
                    "requestMethod" to (method ?: ""),
                    "requestBody" to (body ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            RequestTrace.current.clear()
        }
        model
    }

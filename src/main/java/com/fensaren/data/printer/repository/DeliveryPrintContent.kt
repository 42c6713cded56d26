/*
 * Queries the printer API for delivery print content and returns a BaseModel: the server's own
 * model when the call succeeds, or an error model built by ApiException when it throws anything
 * but a cancellation. The request's url, method and body are gathered for logging. They come first
 * from the raw request inside a retrofit HttpException, and otherwise from RequestTrace.current.
 * A 401 clears the session only when the rejected Authorization token matches the current
 * TokenCache token. Transport failures (phase 1) and non-zero business codes (phase 2) are both
 * logged and then clear RequestTrace.current, while a model with code 0 leaves it as it is.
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

suspend fun PrinterRepository.deliveryPrintContent(params: Map<String, Any>): BaseModel<Map<String, Any>> =
    coroutineScope {
        // Declared outside the try so that the success path and the catch block can both fill them
        // in for the later logging. Any of them may stay null, and it is then logged as "".
        var url: String? = null
        var method: String? = null
        var body: String? = null
        val model = try {
            val result = printerApi.queryDeliveryPrintContent(params)
            // Read right after the call returns, so the trace describes the request this call just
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
                // The raw request attached to the HttpException response is the one actually sent,
                // so it wins over the shared trace.
                val request = e.response()?.raw()?.request
                url = request?.url?.toString()
                method = request?.method
                if (request != null) {
                    // The body is written into an okio Buffer and decoded as UTF-8. A 10000-char
                    // body is logged as its first 8192 chars plus "...(truncated)". Any failure
                    // while copying it yields null instead of escaping the catch block.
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
                // Reached for non-HTTP failures such as I/O errors, or when the HttpException had
                // no request URL. Method and body are then taken from the trace as well.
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

                    // Example: header "Bearer abc123" with cached token "abc123" clears the
                    // session. A cached token of "xyz789", or an empty cached token, only logs
                    // both tokens masked, as "****c123" and "****z789".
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
                // Reads at most 8192 bytes, or the declared length when it is smaller. A
                // contentLength of 300 reads 300, while 20000 or unknown (-1) reads 8192. A single
                // read may return fewer bytes, and any read error leaves apiMsg null.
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
            // The model handed back to the caller comes from ApiException, not from the HTTP error
            // body, which is only logged as httpMsg.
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
            // Cleared before returning so that a later request's log does not reuse this request's
            // url, body or xid.
            RequestTrace.current.clear()
            return@coroutineScope errorModel
        }
        // A reply that arrived fine at transport level but carries a non-zero code is returned
        // unchanged and is only logged here.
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

/*
 * Calls the printTag API and hands back a BaseModel, whether the server reports a business error
 * or the call throws, unless the coroutine is cancelled. A successful response is returned as is; a nonzero code is logged with
 * request details from RequestTrace, and then the trace is cleared. Any Throwable is caught, and
 * the request URL, method and body are taken from the Retrofit HttpException's raw request, or
 * from RequestTrace if that yields no URL. A 401 may trigger a logout, and the error body is read
 * up to a size limit. The exception is then turned into a response through ApiException, logged
 * and returned after the trace is cleared.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException

/**
 * 为 printTag 方法添加特殊错误处理的扩展函数
 */
suspend fun CloudPrinterRepository.printTagErrorHandler(params: Map<String, Any>): com.fensaren.project_common.model.BaseModel<Any> {
    return try {
        val response = cloudPrinterApi.printTag(params)
        // 记录业务关键日志 - API请求成功
        RequestTrace.current.let { trace ->
            val requestUrl = trace.url()
            val requestMethod = trace.method()
            val requestBody = trace.body()
            // A response with code 0 is neither logged nor followed by clearing the trace, so the
            // trace stays as it was.
            if (response.code != 0) {
                val message = "apiError"
                // This local params hides the function parameter inside the block; only this map
                // goes to the log.
                val params = mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to trace.xid(),
                    "requestUrl" to requestUrl.orEmpty(),
                    "requestMethod" to requestMethod.orEmpty(),
                    "requestBody" to requestBody.orEmpty(),
                    "stackTrace" to ErrorReporter.stackTrace()
                )
                ErrorReporter.report(
                    message,
                    params = params,
                    upload = true,
                )
                trace.clear()
            }
        }
        response
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        
        // 根据异常类型获取请求五要素和错误信息
        val httpException = e as? retrofit2.HttpException
        var xTid: String? = null
        var httpErrorMessage: String? = null
        
        // 尝试从okhttp3 Request对象获取请求五要素
        val (requestUrl, requestMethod, requestBody) = if (httpException != null) {
            // The request exists only when the HttpException carries a response; otherwise URL,
            // method and body are all null here.
            val request = httpException.response()?.raw()?.request
            Triple(
                request?.url?.toString(),
                request?.method,
                request?.body?.let { body ->
                    try {
                        // If writing the body fails, the body becomes null and the handler carries
                        // on. A 10000-character body is logged as its first 8192 characters plus
                        // "...(truncated)".
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        buffer.readString(Charsets.UTF_8).let { content ->
                            // 限制请求体日志最大长度
                            if (content.length > 8192) {
                                content.substring(0, 8192) + "...(truncated)"
                            } else {
                                content
                            }
                        }
                    } catch (ex: Exception) {
                        null
                    }
                }
            )
        } else {
            Triple(null, null, null)
        }
        
        // 如果从okhttp3 Request对象获取不到信息，从RequestTrace获取
        val (finalRequestUrl, finalRequestMethod, finalRequestBody) = if (requestUrl == null) {
            // The fallback depends only on the URL: a null URL replaces all three values with the
            // trace's, even when a method or body was found.
            RequestTrace.current.let { trace -> Triple(trace.url(), trace.method(), trace.body()) }
        } else {
            Triple(requestUrl, requestMethod, requestBody)
        }
        
        // 如果是401错误，先检查token是否匹配
        if (httpException?.code() == 401) {
            // 检查当前token情况
            val requestToken = httpException.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            // Logout needs the request's token with "Bearer " removed to equal a non-empty current
            // token; a mismatch or an empty current token is only logged, with both tokens masked.
            val currentToken = TokenCache.currentToken()
            // 只有当请求的token和当前token一致时，才认为是真正的会话过期
            // 如果当前token为空或不匹配，则忽略
            if (requestToken != currentToken || currentToken.isNullOrEmpty()) {
                // 可能是旧请求导致的401，不登出
                 ErrorReporter.report(
                    "Exception",
                     params = mapOf(
                         "msg" to "收到旧请求或空请求的401，已忽略",
                         "requestToken" to maskToken(requestToken),
                         "currentToken" to maskToken(currentToken),
                         "requestUrl" to (finalRequestUrl ?: ""),
                         "requestMethod" to (finalRequestMethod ?: ""),
                         "requestBody" to (finalRequestBody ?: ""),
                         "stackTrack" to ErrorReporter.stackTrace()
                     )
                 )
            } else {
                 // Reached only for a 401 whose token matches the current session's token.
                 SessionManager.onUnauthorized()
            }
        }
        
        if (httpException != null) {
            // This x-tid header, when present, takes the place of the trace's xid in the log
            // below.
            xTid = httpException.response()?.headers()?.get("x-tid")
            httpErrorMessage = try {
                httpException.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val size = httpException.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength is -1 when unknown, so a read of 8192 bytes is tried. A length
                    // of 100 reads 100 bytes and 20000 reads 8192. The okio read may return fewer
                    // bytes than asked for.
                    val read = if (size >= 0) minOf(8192L, size) else 8192L
                    source.read(buffer, read)
                    buffer.readUtf8()
                }
            } catch (_: Exception) {
                // A failure while reading the error body leaves httpMsg null and does not stop the
                // logging.
                null
            }
        }

        // 使用 ApiException 统一处理异常
        val apiException = ApiException.from(e)
        // The caller receives this converted value rather than the exception, so no Throwable
        // other than a cancellation leaves this function.
        val apiError = apiException.toResponse()
        
        // 记录业务关键日志 - 异常处理
        val message = "apiError"
        val params = mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to ((e as? retrofit2.HttpException)?.code() ?: ""),
            "code" to apiError.code,
            "msg" to apiError.msg,
            "httpMsg" to httpErrorMessage,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xTid ?: RequestTrace.current.xid()),
            "requestUrl" to (finalRequestUrl ?: ""),
            "requestMethod" to (finalRequestMethod ?: ""),
            "requestBody" to (finalRequestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        )
        ErrorReporter.report(
            message,
            params = params,
            upload = true,
        )
        
        // 异常时清理请求追踪信息
         RequestTrace.current.clear()
        
        // Clearing the trace before this return means a later request does not pick up this call's
        // URL or body.
        apiError
    }
}

// 日志中只保留token前几位，避免泄露完整凭证
private fun maskToken(token: String?): String? =
    token?.let { if (it.isEmpty()) it else it.take(6) + "***" }

/*
 * Calls printerApi.saveReceiptSetting and turns every outcome except coroutine cancellation into a
 * BaseModel, reporting failures through ErrorReporter. On the normal path it copies url, method
 * and body from RequestTrace.current. If the business code is nonzero, it reports phase 2 and
 * clears the trace. On a thrown error it gathers request details, preferring the request inside an
 * HttpException and falling back to RequestTrace. It then handles 401 by comparing bearer tokens,
 * reads the x-tid header and the start of the error body, converts the error through ApiException,
 * reports phase 1 and clears the trace.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 保存小票设置接口的错误处理扩展函数
 *
 *  1. 成功路径：API 返回 code != 0 时主动上报，并 clear RequestTrace
 *  2. 异常路径：任何异常类型都上报，上报后 clear RequestTrace，返回由异常转换的结果
 *
 * 说明：
 *  - 401 且请求中的 token 与当前 token 一致（且非空）时标记连接失效，否则仅上报并忽略
 */
internal suspend fun PrinterRepository.saveReceiptSettingWithErrorHandler(
    params: Map<String, @JvmSuppressWildcards Any>
): BaseModel<Any> {
    // 在 try 外声明，异常路径可沿用已读取到的请求信息
    var requestUrl: String? = null
    var requestMethod: String? = null
    val result: BaseModel<Any>
    // result and requestBody are vals assigned once inside try; because the catch block always
    // returns or rethrows, both are definitely assigned after the try.
    val requestBody: String?
    try {
        // If this call throws, requestUrl and requestMethod are still null, which later lets the
        // RequestTrace fallback in the catch block run.
        result = printerApi.saveReceiptSetting(params)

        // 将请求上下文保存到局部变量
        requestUrl = RequestTrace.current.url()
        requestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine stays cancelled instead of being converted
        // into an error BaseModel and reported.
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 1. 提取请求信息（HttpException > 本地上下文 > RequestTrace）
        var requestBody: String? = null

        // 对于 HttpException，优先从异常中提取实际请求信息
        // HttpException 的 response.raw().request() 包含真正发出的请求
        if (e is HttpException) {
            // Every step is null-safe; a missing response or request leaves url and method null,
            // so the RequestTrace fallback below takes over.
            val rawRequest = e.response()?.raw()?.request
            requestUrl = rawRequest?.url?.toString()
            requestMethod = rawRequest?.method

            // 从异常的 request 中提取 body
            val requestBodySource = rawRequest?.body
            // Any exception from writeTo yields a null body rather than escaping the catch block.
            // The limit counts characters: a 10000-character body becomes its first 8192
            // characters plus the truncation marker.
            requestBody = try {
                requestBodySource?.let {
                    val buffer = Buffer()
                    it.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    // 限制 body 长度，避免日志过大
                    if (bodyStr.length > 8192) {
                        bodyStr.substring(0, 8192) + "...(truncated)"
                    } else bodyStr
                }
            } catch (ex: Exception) {
                null
            }
        }

        // 如果仍没有 URL，尝试从 RequestTrace 获取
        if (requestUrl == null) {
            // Method and body are replaced together with url, so they come from the same source
            // even if a body was read from the HttpException.
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        // 2. 提取 xid 和 HTTP 错误信息（仅当 e 是 HttpException 时）
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                val rawRequest = e.response()?.raw()?.request
                val requestAuth = rawRequest?.header("Authorization")
                val requestToken = requestAuth?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // With header "Bearer abc" and current token "abc", the session is marked
                // unauthorized. If the tokens differ, or the current token is null or empty, the
                // 401 is only reported.
                if (requestToken == currentToken && !currentToken.isNullOrEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // Each token is reduced to its last four characters, e.g. "***9f3a", or null
                    // when absent.
                    ErrorReporter.report(
                        "Exception",
                        params = mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            // token 只上报末尾 4 位
                            "requestToken" to requestToken?.takeLast(4)?.let { "***$it" },
                            "currentToken" to currentToken?.takeLast(4)?.let { "***$it" },
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                }
            }
            // 使用 Response 的 headers() 获取 x-tid
            val retrofitResponse = e.response()
            // Null when the header is missing; the phase 1 report then uses the xid from
            // RequestTrace.
            xid = retrofitResponse?.headers()?.get("x-tid")

            // 读取错误响应体，最多 8192 字节
            httpMsg = try {
                retrofitResponse?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Content length 300 reads up to 300 bytes, 20000 reads 8192, and an unknown
                    // length of -1 reads 8192.
                    val byteCount = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, byteCount)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                // Any failure while reading the error body leaves httpMsg null; the report still
                // goes out.
                null
            }
        }

        // 3. 转换异常并上报
        val apiException = ApiException.from(e)
        // Every Throwable other than a cancellation ends here, so this function returns a
        // BaseModel instead of throwing.
        val baseModel = apiException.toResponse()

        // 【Repository 主动上报 2】异常路径上报
        ErrorReporter.report(
            "apiError",
            params = mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),  // 优先使用 xid，否则回退到 RequestTrace
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        // Cleared only after the report, because the report may still read the xid from the trace.
        RequestTrace.current.clear()

        return baseModel
    }

    // 【Repository 主动上报 1】成功路径下 API 返回 code != 0
    if (result.code != 0) {
        ErrorReporter.report(
            "apiError",
            params = mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared only for a nonzero code; when code is 0 it is left untouched.
        RequestTrace.current.clear()
    }

    // The API result is returned as is, whatever its code.
    return result
}

/*
 * Fetches the dish count for one shop and always hands the caller a BaseModel<DishCountModel>,
 * whether the call succeeds, fails with a business code or throws. When the call throws, the
 * handler collects request details from the HTTP exception or from RequestTrace, ends the session
 * only for a 401 on the current token, reads up to 8192 bytes of the error body, and converts the
 * throwable into an error model through ApiException. That case is uploaded as phase 1, while a
 * delivered response with a non-zero code is uploaded as phase 2. In both cases RequestTrace is
 * cleared after the report has read it.
 */
package com.fensaren.data.trial.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.trial.model.DishCountModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * 查询菜品数量错误处理器
 */
internal class QueryDishCountErrorHandler(
    private val shopId: String
) {
    /**
     * Runs queryDishCount for shopId once. Failures come back as a model rather than as an
     * exception, and a non-zero code is logged but returned untouched.
     */
    @Suppress("ThrowableNotThrown")
    suspend operator fun invoke(): BaseModel<DishCountModel> {
        // These are filled either on success from the trace or in the catch block, and both
        // reports read them. A null value is logged as an empty string.
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null

        // ========== try 块 ==========
        val response = try {
            val apiService = TrialRepository.trialApi()
            val result = apiService.queryDishCount(shopId)

            // 记录 URL/Method/Body
            requestUrl = RequestTrace.current.url()
            // Valid only because queryDishCount has already returned. On a throw these lines never
            // run and the catch block takes over.
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()

            result
        } catch (throwable: Throwable) {
            // ========== catch 块 ==========
            throwable.printStackTrace()

            // 获取 URL 信息
            if (throwable is retrofit2.HttpException) {
                // For an HTTP error, the raw OkHttp request gives the exact URL, method and body
                // that were sent.
                val req = throwable.response()?.raw()?.request
                requestUrl = req?.url?.toString()
                requestMethod = req?.method
                requestBody = try {
                    req?.body?.let { body ->
                        val buffer = okio.Buffer()
                        // Any exception while serializing the body yields null, so the handler
                        // continues without it.
                        body.writeTo(buffer)
                        val str = buffer.readString(Charsets.UTF_8)
                        // A body longer than 8192 characters is cut, so 9000 characters become
                        // 8192 followed by "...(truncated)".
                        if (str.length > 8192) str.take(8192) + "...(truncated)" else str
                    }
                } catch (e: Exception) { null }
            }
            // This fallback applies to non-HTTP throwables and to HTTP errors without a raw
            // request. It overwrites the method and body along with the URL.
            if (requestUrl == null) {
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                requestBody = RequestTrace.current.body()
            }

            // 401 时区分当前 token 与旧请求/空请求，并读取响应头 x-tid 与错误响应体
            var httpResponseMsg: String? = null
            var xTid: String? = null
            if (throwable is retrofit2.HttpException) {
                if (throwable.code() == 401) {
                    // This is the bearer token the failed request carried, or null if it had no
                    // Authorization header.
                    val failedRequestToken = throwable.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    val currentToken = SessionCache.userToken
                    // onUnauthorized is called only when the rejected token equals a non-empty
                    // current token. A token that has since changed, or a missing token, is just
                    // logged as ignored.
                    if (failedRequestToken == currentToken && currentToken.isNotEmpty()) {
                        SessionManager.onUnauthorized()
                    } else {
                        val errorLogger = ErrorReporter
                        // Only the last four characters of each token reach the log, so "xyz98765"
                        // becomes "***8765". Empty values stay empty.
                        ErrorReporter.report(
                            "Exception",
                            mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to failedRequestToken?.let { if (it.isEmpty()) it else "***" + it.takeLast(4) },
                                "currentToken" to currentToken.let { if (it.isEmpty()) it else "***" + it.takeLast(4) },
                                "requestUrl" to (requestUrl ?: ""),
                                "requestMethod" to (requestMethod ?: ""),
                                "requestBody" to (requestBody ?: ""),
                                "stackTrack" to errorLogger.stackTrace()
                            )
                        )
                    }
                }
                // The x-tid header and the error body are read for any HTTP status. The header
                // later overrides the trace xid.
                xTid = throwable.response()?.headers()?.get("x-tid")
                httpResponseMsg = try {
                    throwable.response()?.errorBody()?.source()?.use { source ->
                        val buffer = okio.Buffer()
                        val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                        val maxBytes = 8192L
                        // Sets the byte limit: a length of 0 reads nothing, 500 reads 500, 50000
                        // reads 8192, and -1 for unknown reads 8192.
                        val bytesToRead = if (contentLength >= 0) minOf(maxBytes, contentLength) else maxBytes
                        source.read(buffer, bytesToRead)
                        buffer.readUtf8()
                    }
                } catch (e: Exception) {
                    // 忽略读取异常
                    null
                }
            }

            // 转换为 ApiException 并根据类型生成错误信息
            val apiException = ApiException.from(throwable)
            // Builds the error model returned to the caller from the type that ApiException
            // assigns to the throwable.
            val resT: BaseModel<DishCountModel> = apiException.toResponse()

            val cause = throwable.cause
            val errorLogger = ErrorReporter
            // The report is uploaded before RequestTrace.clear() runs, since RequestTrace.xid()
            // may still be needed here.
            ErrorReporter.report(
                "apiError",
                buildMap<String, Any?> {
                    put("phase", 1)  // 1=请求异常
                    put("exception", throwable.javaClass.simpleName)
                    // Contains the HTTP status only for HttpException and an empty string for
                    // other throwables.
                    put("e.code", if (throwable is retrofit2.HttpException) throwable.code() else "")
                    put("code", resT.code)
                    put("msg", resT.msg)
                    put("httpMsg", httpResponseMsg)
                    put("type", apiException.type.name)
                    put("cause", cause?.javaClass?.simpleName ?: "null")
                    put("xid", xTid ?: RequestTrace.xid())
                    put("requestUrl", requestUrl ?: "")
                    put("requestMethod", requestMethod ?: "")
                    put("requestBody", requestBody ?: "")
                    put("stackTrace", errorLogger.stackTrace())
                },
                upload = true
            )

            // 清理请求追踪
            RequestTrace.clear()

            // Leaves through the catch path, so the business-code check below runs only for
            // delivered responses.
            return resT
        }

        // 业务错误处理
        if (response.code != 0) {
            // Any code other than 0 is a business error. It is reported with the server's reason
            // and data, and then the trace is cleared.
            val errorLogger = ErrorReporter
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,  // 2=业务错误
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to RequestTrace.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to errorLogger.stackTrace()
                ),
                upload = true
            )
            RequestTrace.clear()
        }

        // Returned as received, so the caller decides how to treat a non-zero code.
        return response
    }
}

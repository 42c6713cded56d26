/*
 * Fetches the top-dish report through getTopDishReport with the supplied params and returns the
 * resulting BaseModel in every case except coroutine cancellation. Exceptions are turned into a
 * failure model by ApiException inside reportFailure and uploaded as phase 1 apiError reports.
 * Responses carrying a nonzero code are returned as-is after a phase 2 report. Both error paths
 * clear RequestTrace.current once reporting is done. Request details for reports come from the
 * HttpException's raw request when present, otherwise from the values traced by fetch or read from
 * RequestTrace. On HTTP 401, the session is invalidated only when the sent token equals the
 * non-empty cached token.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.report.model.TopDishReportModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal class TopDishReportFetch(
    private val reportNetSource: ReportNetSource?,
    private val params: Map<String, String>,
) {
    suspend fun fetch(): BaseModel<TopDishReportModel> {
        // 请求信息在判断业务码之前读取；读取失败时按请求失败处理
        var traceUrl: String? = null
        var traceMethod: String? = null
        val response: BaseModel<TopDishReportModel>
        val traceBody: String?
        try {
            response = ReportNetSource.getReportApi(null).getTopDishReport(params)
            traceUrl = RequestTrace.url()
            traceMethod = RequestTrace.method()
            traceBody = RequestTrace.body()
        } catch (e: Throwable) {
            // Cancellation must escape; catching it as a failure would report a cancelled
            // coroutine as an API error and keep it running.
            if (e is CancellationException) throw e
            return handleFailure(e, traceUrl, traceMethod)
        }
        // Only code 0 counts as success; other codes are reported but the caller still receives
        // the server's model.
        if (response.code != 0) {
            reportLogicError(
                response.code,
                response.msg,
                response.reason,
                response.data,
                traceUrl,
                traceMethod,
                traceBody)
            // Resets the per-request trace once the report has captured it; the success path does
            // not clear it here.
            RequestTrace.current.clear()
        }
        return response
    }

    private fun handleFailure(
        e: Throwable,
        traceUrl: String?,
        traceMethod: String?
    ): BaseModel<TopDishReportModel> {
        val response = reportFailure(e, traceUrl, traceMethod)
        RequestTrace.current.clear()
        return response
    }

    private fun reportLogicError(
        code: Int,
        msg: String?,
        reason: String?,
        data: Any?,
        requestUrl: String?,
        requestMethod: String?,
        requestBody: String?
    ) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to code,
                "msg" to msg,
                "reason" to reason,
                "data" to data,
                "xid" to RequestTrace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
    }

    private fun reportFailure(
        throwable: Throwable,
        traceUrl: String?,
        traceMethod: String?
    ): BaseModel<TopDishReportModel> {
        throwable.printStackTrace()
        val httpException = throwable as? HttpException
        // When there is no HttpException, the trace values from fetch are used with a null body,
        // and if the URL is null, all three fields are re-read from RequestTrace.
        var (requestUrl, requestMethod, requestBody) = httpException?.extractRequest()
            ?: Triple(traceUrl, traceMethod, null)
        if (requestUrl == null) {
            requestUrl = RequestTrace.url()
            requestMethod = RequestTrace.method()
            requestBody = RequestTrace.body()
        }

        var httpMsg: String? = null
        var xid: String? = null
        if (httpException != null) {
            // Runs before the error body is read and only for HTTP errors; it returns at once
            // unless the status is 401.
            checkAndInvalidateToken(httpException, requestUrl, requestMethod, requestBody)
            xid = httpException.response()?.headers()?.get("x-tid")
            httpMsg = try {
                httpException.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                    // Caps the read at 8192 bytes: a known length of 500 reads up to 500, and a
                    // length of -1 reads up to 8192 in one call.
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (e: Exception) {
                // Errors while reading the body leave httpMsg null instead of aborting the report.
                null
            }
        }
        // The caller's result is built from the exception here, so fetch returns a model rather
        // than throwing.
        val apiException = ApiException.from(throwable)
        val response = apiException.toResponse()
        ErrorReporter.report(
            "apiError",
            buildMap<String, Any?> {
                put("phase", 1)
                put("exception", throwable::class.java.simpleName)
                put("e.code", httpException?.code() ?: "")
                put("code", response.code)
                put("msg", response.msg)
                put("httpMsg", httpMsg)
                put("type", apiException.type.name)
                put("cause", throwable.cause?.javaClass?.simpleName ?: "null")
                // Uses the response's x-tid header when available, otherwise RequestTrace.xid().
                put("xid", xid ?: RequestTrace.xid())
                put("requestUrl", requestUrl ?: "")
                put("requestMethod", requestMethod ?: "")
                put("requestBody", requestBody ?: "")
                put("stackTrace", ErrorReporter.stackTrace())
            },
            upload = true
        )
        return response
    }

    /**
     * 检测 401 限定场景下的 token 失效：当前发送的 token 与当前持有的 token 一致，
     * 说明是当前会话中确实失效的凭证。旧请求或发送空 token 返回的 401
     * 不应标记当前会话为失效，由调用留下日志
     */
    private fun checkAndInvalidateToken(
        httpException: HttpException,
        requestUrl: String?,
        requestMethod: String?,
        requestBody: String?,
    ) {
        if (httpException.code() != 401) return

        // If the header is missing, requestToken is null and can never equal the cached token, so
        // such a 401 is only logged.
        val requestToken = httpException.response()?.raw()?.request
            ?.header("Authorization")
            ?.removePrefix("Bearer ")

        val currentToken = SessionCache.userToken
        // Both conditions are needed: matching tokens alone would let an empty cached token match
        // an empty sent token and invalidate a session that holds no token.
        if (requestToken == currentToken && currentToken.isNotEmpty()) {
            // 请求 token 与当前 token 一致，确实是当前 token 失效
            SessionManager.onUnauthorized()
        } else {
            ErrorReporter.report(
                "Exception",
                mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to maskToken(requestToken),
                    "currentToken" to maskToken(currentToken),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace()
                )
            )
        }
    }

    /** 仅保留 token 末尾 4 位，避免在日志中输出完整凭证 */
    private fun maskToken(token: CharSequence?): String? = token?.let {
        // Example: "token1234" becomes "****1234", and "abc" becomes "****".
        if (it.length <= 4) "****" else "****" + it.takeLast(4)
    }

    /**
     * The body is written into a buffer and decoded as UTF-8; any exception during that gives a
     * null body without losing URL or method.
     */
    private fun HttpException.extractRequest(): Triple<String?, String?, String?> {
        val request = response()?.raw()?.request
        return Triple(
            request?.url?.toString(),
            request?.method,
            request?.body?.let { body ->
                try {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val text = buffer.readString(Charsets.UTF_8)
                    // Text longer than 8192 characters is cut to 8192 and marked with
                    // "...(truncated)"; shorter text is kept whole.
                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                } catch (e: Exception) {
                    null
                }
            }
        )
    }
}

/*
 * Requests the top-dish detail report with the given params and always hands back a BaseModel,
 * whether the call succeeds, returns a nonzero business code or throws (only coroutine
 * cancellation propagates). A thrown error goes through handleFailure and reportFailure, which
 * build the result from ApiException and upload a phase 1 apiError report. A nonzero code uploads
 * a phase 2 report instead. Request URL, method and body are taken from the HttpException's raw
 * request or from RequestTrace, and RequestTrace.current is cleared after either report but not on
 * success. A 401 whose token matches SessionCache.userToken calls SessionManager.onUnauthorized,
 * and any other 401 is only logged with masked tokens.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.report.model.TopDishDetailReportModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal class TopDishDetailReportFetch(
    private val reportNetSource: ReportNetSource?,
    private val params: Map<String, String>
) {
    suspend fun fetch(): BaseModel<TopDishDetailReportModel> {
        // 请求信息在判断业务码之前读取；读取失败时按请求失败处理
        var traceUrl: String? = null
        var traceMethod: String? = null
        val response: BaseModel<TopDishDetailReportModel>
        val traceBody: String?
        try {
            response = ReportNetSource.getReportApi(null).getTopDishDetailReport(params)
            traceUrl = RequestTrace.url()
            traceMethod = RequestTrace.method()
            traceBody = RequestTrace.body()
        } catch (e: Throwable) {
            // Rethrown so that cancelling the coroutine stays a cancellation instead of being
            // reported and turned into an error model.
            if (e is CancellationException) throw e
            return handleFailure(e, traceUrl, traceMethod)
        }
        // The HTTP call succeeded here, but any code other than 0 is treated as a business error;
        // the model is still returned unchanged to the caller.
        if (response.code != 0) {
            reportLogicError(
                response.code,
                response.msg,
                response.reason,
                response.data,
                traceUrl,
                traceMethod,
                traceBody
            )
            // Cleared after reporting so later reads of RequestTrace do not pick up this request's
            // data; a code of 0 leaves it untouched here.
            RequestTrace.current.clear()
        }
        return response
    }

    private fun handleFailure(
        e: Throwable,
        traceUrl: String?,
        traceMethod: String?
    ): BaseModel<TopDishDetailReportModel> {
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
        requestBody: String?,
    ) {
        // Phase 2 marks business-code errors, and phase 1 in reportFailure marks thrown failures;
        // null request fields are sent as empty strings.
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
    ): BaseModel<TopDishDetailReportModel> {
        throwable.printStackTrace()
        val httpException = throwable as? HttpException
        // Source order is the HttpException's raw request, then the trace values with a null body,
        // then RequestTrace read now if the URL is still null; for example, a non-HTTP exception
        // thrown by the API call ends with all three read from RequestTrace.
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
            checkAndInvalidateToken(httpException, requestUrl, requestMethod, requestBody)
            // The "x-tid" response header is preferred; the report falls back to
            // RequestTrace.xid() when it is absent.
            xid = httpException.response()?.headers()?.get("x-tid")
            httpMsg = try {
                httpException.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                    // A single read of at most 8192 bytes: a contentLength of 300 asks for 300,
                    // and an unknown length (-1) asks for 8192; use closes the source afterwards.
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (e: Exception) {
                // A failed body read only drops httpMsg, so the report and the returned model are
                // still produced.
                null
            }
        }
        val apiException = ApiException.from(throwable)
        val response = apiException.toResponse()
        ErrorReporter.report(
            "apiError",
            buildMap<String, Any?> {
                put("phase", 1)
                put("exception", throwable::class.java.simpleName)
                // The HTTP status, or an empty string for exceptions that are not HttpException.
                put("e.code", httpException?.code() ?: "")
                put("code", response.code)
                put("msg", response.msg)
                put("httpMsg", httpMsg)
                put("type", apiException.type.name)
                put("cause", throwable.cause?.javaClass?.simpleName ?: "null")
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

        // Reads the token actually sent: the Authorization header with a leading "Bearer "
        // removed, or null if there is no header or no raw request.
        val requestToken = httpException.response()?.raw()?.request
            ?.header("Authorization")
            ?.removePrefix("Bearer ")

        val currentToken = SessionCache.userToken
        // Example: sent "abc123" with cached "abc123" invalidates the session; an empty cached
        // token, a different token or a null header goes to the log branch.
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
        // "abcdefgh" becomes "****efgh", anything of four or fewer characters becomes "****", and
        // null stays null.
        if (it.length <= 4) "****" else "****" + it.takeLast(4)
    }

    /**
     * Rebuilds URL, method and body text from the raw request; a body that fails to serialize
     * yields null while URL and method are kept.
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
                    // A 10000-character body keeps its first 8192 characters followed by
                    // "...(truncated)".
                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                } catch (e: Exception) {
                    null
                }
            }
        )
    }
}

/*
 * Requests the top dish category report with the given params and converts the result or any
 * failure other than cancellation into a BaseModel. On success, invoke captures url, method and
 * body from RequestTrace.current and logs non-zero codes. On a thrown error, handleError collects
 * request details from an HttpException or from RequestTrace and treats a 401 as unauthorized only
 * when the tokens match. It then reads a bounded slice of the error body and logs phase 1 before
 * returning ApiException.from(e).toResponse(). Every apiError log is followed by
 * RequestTrace.clear, so trace values must be read before it.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.report.model.TopDishCategoryReportModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlin.text.Charsets
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * The params map is forwarded as-is to getTopDishCategoryReport each time invoke runs; the class
 * holds nothing else.
 */
class TopDishCategoryReportApiErrorHandler(private val params: Map<String, @JvmSuppressWildcards Any?>) {

    /**
     * Any Throwable from the request other than a cancellation becomes an error model instead of
     * being rethrown. Code 0 passes through unlogged; other codes are logged as phase 2 and still
     * returned.
     */
    suspend operator fun invoke(): BaseModel<TopDishCategoryReportModel> {
        // If the API call throws, url and method are still null when passed to handleError, which
        // then looks them up itself.
        var url: String? = null
        var method: String? = null
        val response: BaseModel<TopDishCategoryReportModel>
        val reqBody: String?
        try {
            response = ReportNetSource.getReportApi(null).getTopDishCategoryReport(params)
            // The trace is read only after the API call has returned a response.
            url = RequestTrace.current.url()
            method = RequestTrace.current.method()
            reqBody = RequestTrace.current.body()
        } catch (e: Throwable) {
            // Cancellation must propagate; only other throwables are converted.
            if (e is CancellationException) throw e
            return handleError(e, url, method)
        }
        if (response.code != 0) {
            ErrorReporter.logEvent(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.`data`,
                    "xid" to RequestTrace.xid(),
                    "requestUrl" to (url ?: ""),
                    "requestMethod" to (method ?: ""),
                    "requestBody" to (reqBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // Clearing comes after the log so that xid and the request fields are still available
            // to it.
            RequestTrace.clear()
        }
        return response
    }

    private suspend fun handleError(
        e: Throwable,
        requestUrl: String?,
        requestMethod: String?
    ): BaseModel<TopDishCategoryReportModel> {
        e.printStackTrace()

        // Retrofit's HttpException is the only case with a raw request, status code and error
        // body; IO or parsing failures skip these blocks.
        val isHttpException = e is HttpException
        var url: String? = requestUrl
        var method: String? = requestMethod
        var reqBody: String? = null
        if (isHttpException) {
            // 从原始请求中取 url、method 与请求体（超过 8192 字符截断）
            val request = e.response()?.raw()?.request
            // Request details from the exception take priority; a null url here triggers the trace
            // fallback.
            url = request?.url?.toString()
            method = request?.method
            val body = request?.body
            if (body != null) {
                try {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    var bodyStr = buffer.readString(Charsets.UTF_8)
                    if (bodyStr.length > 8192) {
                        // Example: a 9000-character body keeps 8192 characters and gains
                        // "...(truncated)".
                        bodyStr = bodyStr.take(8192) + "...(truncated)"
                    }
                    reqBody = bodyStr
                } catch (ignored: Exception) {}
            }
        }

        val trace = RequestTrace
        // url alone decides the fallback; method and reqBody are then replaced from the trace too.
        if (url == null) {
            // 取不到请求信息时，从 trace 补上
            url = trace.url()
            method = trace.method()
            reqBody = trace.body()
        }

        var tid: String? = null
        var responseBody: String? = null
        if (isHttpException) {
            if (e.code() == 401) {
                // 401：仅当请求所带 token 与当前 token 一致且不为空时才处理
                val requestToken = e.response()?.raw()?.request
                    ?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // A token that matches and is non-empty means the current session was rejected; an
                // older or empty request token is logged and ignored.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // token 只记录末 4 位
                    ErrorReporter.logEvent(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                            "currentToken" to "***" + currentToken.takeLast(4),
                            "requestUrl" to (url ?: ""),
                            "requestMethod" to (method ?: ""),
                            "requestBody" to (reqBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // This header, if sent, takes the xid slot in the phase 1 log instead of
            // RequestTrace.xid().
            tid = e.response()?.headers()?.get("x-tid")
            // 读取错误响应体，最多 8192 字节
            responseBody = try {
                e.response()?.errorBody()?.let { it.source().use { src ->
                    val buf = Buffer()
                    // A length of -1 means unknown and uses 8192. A 500-byte body reads at most
                    // 500 bytes, a 50000-byte body at most 8192.
                    val cap = it.contentLength().takeIf { l -> l >= 0 } ?: 8192L
                    src.read(buf, minOf(8192L, cap))
                    buf.readUtf8()
                } }
            } catch (ignored: Exception) {
                // A read failure leaves httpMsg null rather than aborting the error handling.
                null
            }
        }

        val apiException = ApiException.from(e)
        // The caller gets this mapped model, not the HTTP status or raw body.
        val errorModel: BaseModel<TopDishCategoryReportModel> = apiException.toResponse()
        ErrorReporter.logEvent(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (isHttpException) e.code() else "",
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to responseBody,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: RequestTrace.xid()),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // This is the final trace clear, after every read of RequestTrace in this method.
        RequestTrace.clear()

        return errorModel
    }
}

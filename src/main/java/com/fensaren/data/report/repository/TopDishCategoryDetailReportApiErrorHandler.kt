/*
 * Fetches the top dish category detail report for the given params and always hands back a
 * BaseModel; the only thing it lets escape is a coroutine cancellation. When the call succeeds,
 * invoke reads url, method and body from RequestTrace.current, logs any non-zero code as phase 2,
 * and then clears the trace. When the call throws, handleError gathers request details from the
 * HTTP exception's raw request, or from RequestTrace if none are found. It also screens 401s by
 * token, reads part of the error body, and logs phase 1. The error model it returns comes from
 * ApiException.from(e).toResponse(). Each trace read happens before RequestTrace.clear, which runs
 * after every apiError log.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.report.model.TopDishCategoryDetailReportModel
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
 * params goes unchanged to the report API on every invoke. No other field exists, so one instance
 * can be invoked more than once.
 */
class TopDishCategoryDetailReportApiErrorHandler(private val params: Map<String, @JvmSuppressWildcards Any?>) {

    /**
     * A Throwable from the request other than a cancellation is never rethrown; it becomes an
     * error model. A non-zero code is logged but still returned.
     */
    suspend operator fun invoke(): BaseModel<TopDishCategoryDetailReportModel> {
        // These are declared outside the try so handleError can receive them. If the API call
        // itself throws, both are still null at the catch.
        var url: String? = null
        var method: String? = null
        val response: BaseModel<TopDishCategoryDetailReportModel>
        val reqBody: String?
        try {
            response = ReportNetSource.getReportApi(null).getTopDishCategoryDetailReport(params)
            // The trace is read only after a response arrives, so a failed call leaves url, method
            // and reqBody unset.
            url = RequestTrace.current.url()
            method = RequestTrace.current.method()
            reqBody = RequestTrace.current.body()
        } catch (e: Throwable) {
            // Rethrowing keeps cancellation propagating; catching it would turn a cancelled
            // coroutine into an error model.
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
            // The trace is cleared only after the log above has taken xid and the request fields
            // from it.
            RequestTrace.clear()
        }
        return response
    }

    private suspend fun handleError(
        e: Throwable,
        requestUrl: String?,
        requestMethod: String?
    ): BaseModel<TopDishCategoryDetailReportModel> {
        e.printStackTrace()

        // Only an HttpException carries a retrofit Response with a raw request and an error body;
        // any other Throwable skips both HTTP blocks.
        val isHttpException = e is HttpException
        var url: String? = requestUrl
        var method: String? = requestMethod
        var reqBody: String? = null
        if (isHttpException) {
            // 从原始请求中取 url、method 与请求体（超过 8192 字符截断）
            val request = e.response()?.raw()?.request
            // This overwrites the passed-in url and method, even with null when there is no raw
            // request, which sends control to the trace fallback below.
            url = request?.url?.toString()
            method = request?.method
            val body = request?.body
            if (body != null) {
                try {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    var bodyStr = buffer.readString(Charsets.UTF_8)
                    if (bodyStr.length > 8192) {
                        // For example, a 10000-character body becomes its first 8192 characters
                        // plus the 14-character marker, giving 8206 characters.
                        bodyStr = bodyStr.take(8192) + "...(truncated)"
                    }
                    reqBody = bodyStr
                } catch (ignored: Exception) {}
            }
        }

        val trace = RequestTrace
        // The fallback is keyed on url alone, and it replaces method and reqBody with the trace
        // values as well.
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
                // Example: if the request carried token A but the session now holds B, or the
                // session token is empty, the 401 is only logged and onUnauthorized is not called.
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
            // When present, this header value replaces RequestTrace.xid() as the xid in the phase
            // 1 log.
            tid = e.response()?.headers()?.get("x-tid")
            // 读取错误响应体，最多 8192 字节
            responseBody = try {
                e.response()?.errorBody()?.let { it.source().use { src ->
                    val buf = Buffer()
                    // An unknown length (-1) falls back to 8192. A 300-byte body reads at most 300
                    // bytes, a 20000-byte body at most 8192. A single read may return fewer bytes.
                    val cap = it.contentLength().takeIf { l -> l >= 0 } ?: 8192L
                    src.read(buf, minOf(8192L, cap))
                    buf.readUtf8()
                } }
            } catch (ignored: Exception) {
                // If reading fails, httpMsg is logged as null.
                null
            }
        }

        // HTTP and non-HTTP throwables both go through this mapping, so the returned code and msg
        // come from ApiException rather than from the raw response.
        val apiException = ApiException.from(e)
        val errorModel: BaseModel<TopDishCategoryDetailReportModel> = apiException.toResponse()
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
        RequestTrace.clear()

        return errorModel
    }
}

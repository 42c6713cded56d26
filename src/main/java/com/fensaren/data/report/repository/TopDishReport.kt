/*
 * Requests the dish sales ranking report from reportApi and returns a BaseModel for both success
 * and failure, reporting errors along the way. Server replies with a non-zero code are uploaded as
 * phase 2 apiError events. Thrown failures are mapped by ApiException and uploaded as phase 1,
 * with request details taken first from the HttpException and then from RequestTrace. A 401 also
 * clears the session, but only when the rejected Authorization token matches the one in
 * TokenCache.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.TopDishReportModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.math.min
import kotlin.coroutines.cancellation.CancellationException

/**
 * 菜品销售排行
 */
suspend fun ReportRepository.topDishReport(params: Map<String, Any?>): BaseModel<TopDishReportModel> {
    return try {
        ReportNetSource.getReportApi(null).getTopDishReport(params).also {
            val info = RequestTrace
            val url = info.url()
            val method = info.method()
            val body = info.body()
            // Only a non-zero code is logged and clears RequestTrace; a reply with code 0 passes
            // through untouched.
            if (it.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to it.code,
                        "msg" to it.msg,
                        "reason" to it.reason,
                        "data" to it.data,
                        "xid" to info.xid(),
                        "requestUrl" to (url ?: ""),
                        "requestMethod" to (method ?: ""),
                        "requestBody" to (body ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                info.clear()
            }
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 优先取 HTTP 层请求中的信息，取不到时再用 RequestTrace 中记录的
        val httpExHttp = e as? HttpException
        var reqUrlHttp: String? = null
        var reqMethodHttp: String? = null
        var reqBodyHttp: String? = null
        if (httpExHttp != null) {
            // The raw request of the failed response carries the URL, method and body of the call
            // that failed.
            val httpReq = httpExHttp.response()?.raw()?.request
            reqUrlHttp = httpReq?.url?.toString()
            reqMethodHttp = httpReq?.method
            reqBodyHttp = try {
                httpReq?.body?.let { rb ->
                    val out = Buffer()
                    rb.writeTo(out)
                    val s = out.readString(Charsets.UTF_8)
                    val maxLen = 8192
                    // Caps the body at 8192 characters, so a 9,000-character body is logged as
                    // 8192 characters followed by "...(truncated)".
                    if (s.length > maxLen) s.substring(0, maxLen) + "...(truncated)" else s
                }
            } catch (_: Exception) { null }
        }

        var genUrl = reqUrlHttp
        var genMethod = reqMethodHttp
        var genBody = reqBodyHttp
        // RequestTrace is used only when the HTTP request gave no URL, for example when e is not
        // an HttpException at all.
        if (genUrl == null) {
            val info = RequestTrace
            genUrl = info.url()
            genMethod = info.method()
            genBody = info.body()
        }

        var serverTid: String? = null
        var responseBodyPreview: String? = null
        if (httpExHttp != null) {
            val httpCode = httpExHttp.code()
            // A 401 clears the session only if its token equals the current, non-empty cached
            // token. An empty cache or an older token is only logged, and each token is masked to
            // its first four characters plus "***".
            if (httpCode == 401) {
                val httpReq = httpExHttp.response()?.raw()?.request
                val requestToken = httpReq?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // 仅当 401 对应的是当前 token 时才清除会话
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf("msg" to "收到旧请求或空请求的401，已忽略", "requestToken" to requestToken?.let { "${it.take(4)}***" }, "currentToken" to "${currentToken.take(4)}***", "requestUrl" to (genUrl ?: ""), "requestMethod" to (genMethod ?: ""), "requestBody" to (genBody ?: ""), "stackTrack" to ErrorReporter.stackTrace())
                    )
                }
            }

            // When the x-tid response header is present, it replaces RequestTrace.xid() as the
            // reported xid.
            serverTid = httpExHttp.response()
                ?.headers()
                ?.get("x-tid")

            responseBodyPreview = try {
                httpExHttp.response()?.errorBody()?.source()?.use { source ->
                    val maxLen = 8192
                    val peeked = Buffer()
                    val contentLength = httpExHttp.response()?.errorBody()?.contentLength() ?: 0L
                    // The read length falls back to 8192 when the content length is -1; a 120-byte
                    // body reads 120 bytes, and any failure leaves the preview null.
                    source.read(peeked, if (contentLength >= 0) min(maxLen.toLong(), contentLength) else maxLen.toLong())
                    peeked.readUtf8()
                }
            } catch (_: Exception) { null }
        }

        val exception = ApiException.from(e)
        // The exception type name and the response code and msg go into the phase 1 report, and
        // the response is also the function's result.
        val response = exception.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if(e is HttpException) {e.code()} else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to responseBodyPreview,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (serverTid ?: RequestTrace.xid()),
                "requestUrl" to (genUrl ?: ""),
                "requestMethod" to (genMethod ?: ""),
                "requestBody" to (genBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // Clearing after the upload keeps this failure's request details from being attached to a
        // later report.
        RequestTrace.clear()
        response
    }
}

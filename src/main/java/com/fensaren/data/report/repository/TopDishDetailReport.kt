/*
 * Fetches the dish sales ranking detail report through reportApi and logs every failure other than
 * a cancellation with its request context before returning a BaseModel. A reply whose code is not
 * 0 is uploaded as a phase 2 apiError. Any throwable from the call other than a cancellation is
 * turned into a model through ApiException and uploaded as phase 1. The request URL, method and
 * body come from the HttpException's own request when there is one, otherwise from the shared
 * RequestTrace, which is cleared after each report.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.TopDishDetailReportModel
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
 * 菜品销售排行-详情
 */
suspend fun ReportRepository.topDishDetailReport(params: Map<String, Any?>): BaseModel<TopDishDetailReportModel> {
    return try {
        ReportNetSource.getReportApi(null).getTopDishDetailReport(params).also {
            val info = RequestTrace
            val url = info.url()
            val method = info.method()
            val body = info.body()
            // Code 0 is success: the model is returned unchanged and RequestTrace is neither
            // reported nor cleared.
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
        // These stay null unless e is an HttpException, and a null URL later makes the code fall
        // back to RequestTrace.
        var reqUrlHttp: String? = null
        var reqMethodHttp: String? = null
        var reqBodyHttp: String? = null
        if (httpExHttp != null) {
            val httpReq = httpExHttp.response()?.raw()?.request
            reqUrlHttp = httpReq?.url?.toString()
            reqMethodHttp = httpReq?.method
            // Writes the request body into a buffer and decodes it as UTF-8. A 10,000-character
            // body is cut to its first 8192 characters plus "...(truncated)", and any error while
            // writing yields null.
            reqBodyHttp = try {
                httpReq?.body?.let { rb ->
                    val out = Buffer()
                    rb.writeTo(out)
                    val s = out.readString(Charsets.UTF_8)
                    val maxLen = 8192
                    if (s.length > maxLen) s.substring(0, maxLen) + "...(truncated)" else s
                }
            } catch (_: Exception) { null }
        }

        var genUrl = reqUrlHttp
        var genMethod = reqMethodHttp
        var genBody = reqBodyHttp
        // Only the URL is tested, so method and body are replaced along with it and all three come
        // from the same source.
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
            if (httpCode == 401) {
                val httpReq = httpExHttp.response()?.raw()?.request
                // Removing the "Bearer " prefix turns "Bearer abc123" into "abc123" so it can be
                // compared with the cached token.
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

            serverTid = httpExHttp.response()
                ?.headers()
                ?.get("x-tid")

            responseBodyPreview = try {
                httpExHttp.response()?.errorBody()?.source()?.use { source ->
                    val maxLen = 8192
                    val peeked = Buffer()
                    val contentLength = httpExHttp.response()?.errorBody()?.contentLength() ?: 0L
                    // Reads at most min(8192, content length) bytes: a 300-byte body reads 300,
                    // and an unknown length of -1 reads up to 8192. use closes the source
                    // afterwards.
                    source.read(peeked, if (contentLength >= 0) min(maxLen.toLong(), contentLength) else maxLen.toLong())
                    peeked.readUtf8()
                }
            } catch (_: Exception) { null }
        }

        // The mapped response becomes the return value, so callers receive a failed call as a
        // BaseModel rather than an exception.
        val exception = ApiException.from(e)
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
        // Clearing after the upload keeps this request's URL and body out of the next report.
        RequestTrace.clear()
        response
    }
}

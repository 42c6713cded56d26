/*
 * Runs the order-report-by-dimension-type request and never lets an exception escape, returning a
 * BaseModel in every case. On success the traced URL, method and body are saved for a possible
 * later log. On a thrown exception the request details come from the HttpException's raw request,
 * with RequestTrace as the fallback. The handler also reads the x-tid header and a capped slice of
 * the error body, and it ends the session on a 401 only when that 401 carries the current token.
 * Each path that logs an apiError clears RequestTrace right after the log.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.OrderReportByDimensionTypeModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * The query parameters are forwarded unchanged to getOrderReportByDimensionType; an empty map is
 * sent as is.
 */
class OrderReportByDimensionTypeApiErrorHandler(
    private val params: Map<String, String>,
) {

    /**
     * The result is either the API's model or ApiException.from(e).toResponse(), because every
     * Throwable is caught, so callers see failures only through the returned code.
     */
    suspend operator fun invoke(): BaseModel<OrderReportByDimensionTypeModel> {
        var url: String? = null
        var method: String? = null
        var requestBody: String? = null
        // The trace values are captured inside also, so they are set only when the call completes
        // without throwing.
        val response = try {
            ReportNetSource.getReportApi(null).getOrderReportByDimensionType(params).also {
                url = RequestTrace.url()
                method = RequestTrace.method()
                requestBody = RequestTrace.body()
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            // Non-HTTP failures log e.code as an empty string, because they have no status.
            val code: Any = if (e is HttpException) e.code() else ""
            var body: String? = null
            if (e is HttpException) {
                val request = e.response()?.raw()?.request
                url = request?.url?.toString()
                method = request?.method
                // The body is serialized into a Buffer and decoded as UTF-8, keeping at most 8192
                // characters plus "...(truncated)"; a write error turns it into null and does not
                // replace the original exception.
                body = try {
                    request?.body?.let { requestBodyContent ->
                        val buffer = Buffer()
                        requestBodyContent.writeTo(buffer)
                        buffer.readString(Charsets.UTF_8).let {
                            if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it
                        }
                    }
                } catch (ignored: Exception) {
                    null
                }
            }
            // Fall back to the traced request when the failure carries no request
            if (url == null) {
                url = RequestTrace.url()
                method = RequestTrace.method()
                body = RequestTrace.body()
            }
            var xid: String? = null
            var httpMsg: String? = null
            if (e is HttpException) {
                if (e.code() == 401) {
                    // The Authorization header minus "Bearer " is the token the failed request
                    // used; it may differ from TokenCache.currentToken() if the token changed since the
                    // request was sent.
                    val usedToken =
                        e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenCache.currentToken()
                    // Only a 401 for the current, non-empty token ends the session
                    if (usedToken == currentToken && currentToken.isNotEmpty()) {
                        SessionManager.onUnauthorized()
                    } else {
                        // Only token suffixes are logged
                        ErrorReporter.report(
                            "Exception",
                            mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to usedToken?.takeLast(6),
                                "currentToken" to currentToken.takeLast(6),
                                "requestUrl" to (url ?: ""),
                                "requestMethod" to (method ?: ""),
                                "requestBody" to (body ?: ""),
                                "stackTrack" to ErrorReporter.stackTrace(),
                            )
                        )
                    }
                }
                val resp = e.response()
                // A missing x-tid header leaves xid null, and the log then falls back to
                // RequestTrace.xid().
                val xTid = resp?.headers()?.get("x-tid")
                xid = xTid
                val bodyText: String? = run {
                    val errorBody = resp?.errorBody() ?: return@run null
                    try {
                        errorBody.source().use { source ->
                            val buffer = Buffer()
                            val contentLength = errorBody.contentLength()
                            // Requests min(8192, Content-Length) bytes, for example 512 for a
                            // 512-byte body, and 8192 when the length is unknown (-1); a single
                            // read may return fewer bytes.
                            val toRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                            source.read(buffer, toRead)
                            buffer.readUtf8()
                        }
                    } catch (ignored: Exception) {
                        null
                    }
                }
                // httpMsg is left null when the error body is missing or unreadable.
                if (bodyText != null) {
                    httpMsg = bodyText
                }
            }

            // The ApiException carries both the returned model and the type name written to the
            // log.
            val api = ApiException.from(e)
            val error = api.toResponse()
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to code,
                    "code" to error.code,
                    "msg" to error.msg,
                    "httpMsg" to httpMsg,
                    "type" to api.type.name,
                    "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                    "xid" to (xid ?: RequestTrace.xid()),
                    "requestUrl" to (url ?: ""),
                    "requestMethod" to (method ?: ""),
                    "requestBody" to (body ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            // The clear comes after the log, because the log may still call RequestTrace.xid().
            RequestTrace.clear()
            return error
        }
        // A non-zero code from a completed call counts as a business error and is logged as phase
        // 2 with the saved request details; code 0 is returned without logging.
        if (response.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to RequestTrace.xid(),
                    "requestUrl" to (url ?: ""),
                    "requestMethod" to (method ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            RequestTrace.clear()
        }
        // The model is returned unchanged whether its code is zero or not.
        return response
    }
}

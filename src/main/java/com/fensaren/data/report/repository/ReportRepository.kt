/*
 * Wraps report API calls so that failures come back as a BaseModel rather than an exception, each
 * logged with the request's URL, method and body. On success the context comes from
 * RequestTrace.current. On a thrown error it is rebuilt from the HttpException's raw request, with
 * the trace as fallback. A 401 whose bearer token matches the cached token clears the session
 * through SessionManager. Thrown errors are reported as phase 1 and nonzero response codes as
 * phase 2, and RequestTrace.current is cleared after either report.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.AttendanceListModel
import com.fensaren.data.report.model.DishDetailReportModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class ReportRepository {
    /**
     * Every Throwable from the call except a cancellation is caught and returned as an error
     * BaseModel, so callers check code instead of catching.
     */
    suspend fun getAttendanceReportList(params: Map<String, String>): BaseModel<AttendanceListModel> {
        // Request context for the logs; it stays null when neither the trace nor the failed
        // request supplies it, and the reports then log an empty string.
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        val resp = try {
            ReportNetSource.getReportApi(null).getAttendanceReportList(params)
                .also {
                    // Captured only on success; the catch block gathers the same three fields by
                    // its own route.
                    RequestTrace.current.let { trace ->
                        requestUrl = trace.url()
                        requestMethod = trace.method()
                        requestBody = trace.body()
                    }
                }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()

            val httpEx = e as? HttpException
            // Only an HttpException carries the raw OkHttp request, so other failures skip this
            // and rely on the trace fallback below.
            httpEx?.response()?.raw()?.request?.let { req ->
                requestUrl = req.url.toString()
                requestMethod = req.method
                // 尝试读取请求体
                requestBody = try {
                    req.body?.let { body ->
                        val buf = Buffer()
                        // Writing the body into an okio Buffer turns it into text; any exception
                        // here yields a null body instead of aborting the error path.
                        body.writeTo(buf)
                        val text = buf.readString(Charsets.UTF_8)
                        // Caps the logged body at 8192 characters: a 10000-character body becomes
                        // its first 8192 characters plus the truncated marker.
                        if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                    }
                } catch (_: Exception) { null }
            }
            // 备用：从 trace 获取
            if (requestUrl == null) {
                // Fallback when no raw request was found, which covers every non-HTTP exception.
                RequestTrace.current.let {
                    requestUrl = it.url()
                    requestMethod = it.method()
                    requestBody = it.body()
                }
            }

            var xid: String? = null
            var httpMsg: String? = null
            httpEx?.let {
                // A 401 ends the session only if the token on the failed request equals the
                // cached, non-empty current token. A 401 for a request sent with another or absent
                // token is only logged, with the last four characters of each token, so it cannot
                // sign out the current session.
                if (it.code() == 401) {
                    val requestToken = it.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenCache.currentToken()

                    if (requestToken == currentToken && currentToken.isNotEmpty()) {
                        SessionManager.onUnauthorized()
                    } else {
                        // 收到旧请求或空请求的401，忽略但记录
                        ErrorReporter.report("Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.takeLast(4),
                            "currentToken" to currentToken.takeLast(4),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        ))
                    }
                }
                // Read from the error response headers; when absent, the phase 1 report uses the
                // trace's xid.
                xid = it.response()?.headers()?.get("x-tid")
                httpMsg = try {
                    it.response()?.errorBody()?.source()?.use { src ->
                        val buf = Buffer()
                        // contentLength is -1 when unknown, and the read then asks for 8192 bytes;
                        // a known length of 300 asks for 300, and 20000 is capped at 8192.
                        val len = it.response()?.errorBody()?.contentLength() ?: 0L
                        src.read(buf, if (len >= 0) minOf(8192L, len) else 8192L)
                        buf.readUtf8()
                    }
                } catch (_: Exception) { null }
            }
            // The error model built here is what the caller receives, so its code and msg are the
            // ones logged.
            val apiEx = ApiException.from(e)
            val errResp = apiEx.toResponse()
            ErrorReporter.report("apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (httpEx?.code() ?: ""),
                "code" to errResp.code,
                "msg" to errResp.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true)
            // The trace is cleared after the report on every thrown-error path.
            RequestTrace.current.clear()
            return errResp
        }
        val trace = RequestTrace.current
        // A response that parsed but carries a nonzero code is logged as phase 2 and still
        // returned to the caller unchanged.
        if (resp.code != 0) {
            ErrorReporter.report("apiError", mapOf(
                "phase" to 2,
                "code" to resp.code,
                "msg" to resp.msg,
                "reason" to resp.reason,
                "data" to resp.data,
                "xid" to trace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true)
            // The trace is cleared only in this case; a code-0 response leaves it as it is.
            trace.clear()
        }
        return resp
    }
/**
 * 获取菜品明细报表数据
 * @return BaseModel<DishDetailReportModel>
 */
suspend fun getDishDetailReport(params: Map<String, String>): BaseModel<DishDetailReportModel> {
    // Same flow as getAttendanceReportList, differing only in the endpoint and in the model type
    // given to toResponse.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val resp = try {
        ReportNetSource.getReportApi(null).getDishDetailReport(params)
            .also {
                RequestTrace.current.let { trace ->
                    requestUrl = trace.url()
                    requestMethod = trace.method()
                    requestBody = trace.body()
                }
            }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        val httpEx = e as? HttpException
        // As above, only an HttpException exposes the raw request for URL, method and body.
        httpEx?.response()?.raw()?.request?.let { req ->
            requestUrl = req.url.toString()
            requestMethod = req.method
            // 尝试读取请求体
            requestBody = try {
                req.body?.let { body ->
                    val buf = Buffer()
                    body.writeTo(buf)
                    val text = buf.readString(Charsets.UTF_8)
                    // Same 8192-character cap on the logged request body.
                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                }
            } catch (_: Exception) { null }
        }
        // 备用：从 trace 获取
        if (requestUrl == null) {
            RequestTrace.current.let {
                requestUrl = it.url()
                requestMethod = it.method()
                requestBody = it.body()
            }
        }

        var xid: String? = null
        var httpMsg: String? = null
        httpEx?.let {
            if (it.code() == 401) {
                val requestToken = it.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()

                // The session is cleared only for a 401 that carries the current non-empty token;
                // any other 401 is logged and ignored.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // 收到旧请求或空请求的401，忽略但记录
                    ErrorReporter.report("Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.takeLast(4),
                        "currentToken" to currentToken.takeLast(4),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    ))
                }
            }
            xid = it.response()?.headers()?.get("x-tid")
            httpMsg = try {
                it.response()?.errorBody()?.source()?.use { src ->
                    val buf = Buffer()
                    val len = it.response()?.errorBody()?.contentLength() ?: 0L
                    // Reads at most 8192 bytes of the error body, and 8192 when its length is
                    // unknown.
                    src.read(buf, if (len >= 0) minOf(8192L, len) else 8192L)
                    buf.readUtf8()
                }
            } catch (_: Exception) { null }
        }
        // Turned into the typed error model that is returned below instead of rethrowing.
        val apiEx = ApiException.from(e)
        val errResp = apiEx.toResponse()
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (httpEx?.code() ?: ""),
            "code" to errResp.code,
            "msg" to errResp.msg,
            "httpMsg" to httpMsg,
            "type" to apiEx.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: RequestTrace.current.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        RequestTrace.current.clear()
        return errResp
    }
    val trace = RequestTrace.current
    // Nonzero code: phase 2 report, then the trace is cleared; the response is returned either
    // way.
    if (resp.code != 0) {
        ErrorReporter.report("apiError", mapOf(
            "phase" to 2,
            "code" to resp.code,
            "msg" to resp.msg,
            "reason" to resp.reason,
            "data" to resp.data,
            "xid" to trace.xid(),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        trace.clear()
    }
    return resp
}

}

/*
 * Wraps a suspending API call so that a failure comes back as a BaseModel instead of a thrown
 * exception, and reports both thrown errors and non-zero business codes. On success the URL,
 * method and body are read from RequestTrace.current right after call() returns, so the trace must
 * still hold this request's data at that point. On a throw they come from the Retrofit
 * HttpException's raw request, or from the trace if that gives no URL. A 401 whose sent token
 * matches the cached token makes the session clear it. Each failing path logs once and clears the
 * trace.
 */
package com.fensaren.project_common.net

import app.log.ErrorReporter
import app.log.RequestTrace
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import kotlinx.coroutines.CoroutineScope
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * A source of API calls: repositories, paging sources and net sources that wrap their calls in
 * [apiErrorHandler] or handle failures the same way.
 */
interface NetSource

/*
 * 处理业务异常
 */
suspend fun CoroutineScope.apiErrorHandler(call: suspend CoroutineScope.() -> BaseModel<Any>): BaseModel<Any> {
    // Set from the trace on success, or from the HttpException's request or the trace on failure;
    // both log records use them.
    var requestUrl: String? = null
    var requestMethod: String? = null
    val modelData: BaseModel<Any>
    // Request body kept for the success path only; the failure path keeps its own copy in
    // requestBody.
    val okBody: String?
    try {
        modelData = call()
        // 正常请求，读取当前 Trace
        val traceOk = RequestTrace.current
        requestUrl = traceOk.url()
        requestMethod = traceOk.method()
        okBody = traceOk.body()
    } catch (throwable: Throwable) {
        if (throwable is CancellationException) throw throwable
        throwable.printStackTrace()
        var requestBody: String? = null
        var xidHeader: String? = null
        var httpErrorMsg: String? = null
        if (throwable is HttpException) {
            // Only an HttpException carries the raw request; any other throwable leaves requestUrl
            // null here.
            val req = throwable.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            try {
                // 读取并截断请求体（最多 8KB）
                requestBody = req?.body?.let { body ->
                    val buffer = Buffer()
                    // Any failure while writing the body into the buffer is swallowed, leaving
                    // requestBody null.
                    body.writeTo(buffer)
                    val s = buffer.readString(Charsets.UTF_8)
                    val limit = 8192
                    // Example: a body of 10000 characters is logged as its first 8192 plus the
                    // marker, and one of 8192 or fewer is kept whole.
                    if (s.length > limit) s.substring(0, limit) + "...(truncated)" else s
                }
            } catch (_: Exception) {
                // ignore body read failure
            }
        }
        // A non-HTTP failure, or an HttpException whose response gives no request, takes URL,
        // method and body from the trace.
        if (requestUrl == null) {
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }
        if (throwable is HttpException) {
            if (throwable.code() == 401) {
                // The token this request actually sent, with the Bearer prefix removed so it can
                // be compared with the cached one.
                val requestToken = throwable.response()?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ")
                // Example: if the request sent token A and the cache now holds B, the 401 belongs
                // to an older request and is only logged, so B is kept.
                val currentToken = TokenCache.currentToken()

                // 只有当请求携带token，且该token与当前token一致时，才清空当前token
                // 其余情况，仅记录日志
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else  {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            // 只记录令牌末尾几位
                            "requestToken" to requestToken?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to requestUrl.orEmpty(),
                            "requestMethod" to requestMethod.orEmpty(),
                            "requestBody" to requestBody.orEmpty(),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                }
            }
            // The x-tid response header, when present, is used as the xid in the log instead of
            // the trace's.
            xidHeader = throwable.response()?.headers()?.get("x-tid")
            // 读取错误响应体（最多 8KB）
            httpErrorMsg = try {
                throwable.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val limit = 8192L
                    // Example: a 20000-byte body reads 8192 bytes, a 300-byte body reads 300, and
                    // an unknown length (-1) falls back to 8192.
                    val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                    val toRead = if (contentLength >= 0) minOf(limit, contentLength) else limit
                    // One read returns at most toRead bytes and may return fewer, so httpMsg holds
                    // at most a prefix of the body; use closes the source afterwards.
                    source.read(buffer, toRead)
                    buffer.readUtf8()
                }
            } catch (_: Exception) {
                // Failing to read the error body only loses httpMsg; the error model is still
                // built and returned.
                null
            }
        }
        // The throwable is turned into an ApiException, and its response form is what the caller
        // gets in place of the exception.
        val exception = ApiException.from(throwable)
        val errorModel = exception.toResponse()
        val causeName = throwable.cause?.javaClass?.simpleName
        val trace = RequestTrace.current
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to throwable.javaClass.simpleName,
                "e.code" to if (throwable is HttpException) throwable.code() else "",
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to httpErrorMsg,
                "type" to exception.type.name,
                "cause" to (causeName ?: "null"),
                "xid" to (xidHeader ?: trace.xid()),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // 异常时在此清理本地 trace（成功分支已在下面处理）
        trace.clear()
        // Returning here skips the business-code check below, which only applies to a model the
        // call produced.
        return errorModel
    }
    // 非成功时上报
    if (modelData.code != 0) {
        // A code other than 0 counts as a business failure although no exception was thrown; it is
        // logged as phase 2 with the reason and data.
        val traceOk = RequestTrace.current
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to modelData.code,
                "msg" to modelData.msg,
                "reason" to modelData.reason,
                "data" to modelData.data,
                "xid" to traceOk.xid(),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to okBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared only after logging; with code 0 it is left as is.
        traceOk.clear()
    }
    return modelData
}

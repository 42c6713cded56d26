/*
 * Fetches every empty table through the table API's queryAllEmptyTableList and never lets an
 * exception other than cancellation reach the caller. A thrown error goes to handleError, which
 * collects the URL, method and body from the HTTP exception or RequestTrace, decides whether a 401
 * should end the session, logs everything and converts the error with ApiException. A returned
 * response whose code is not 0 is logged too. RequestTrace is cleared after either log.
 */
package com.fensaren.data.table.repository

import com.fensaren.data.table.model.EmptyTableListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * params is passed as is to queryAllEmptyTableList on every invoke.
 */
class QueryAllEmptyTableListRequest (private val repository: TableRepository, private val params: Map<String, Any?>) {

    /**
     * Any Throwable other than cancellation from the call or the trace reads ends up as an error
     * BaseModel rather than an exception.
     */
    suspend operator fun invoke() : BaseModel<EmptyTableListModel>{
        // These are declared outside the try because the catch branch returns. The lines below
        // therefore see all four values assigned.
        val response: BaseModel<EmptyTableListModel>
        val requestUrl: String?
        val requestMethod: String?
        val requestBody: String?
        try {
            response = repository.tableApi.queryAllEmptyTableList(params)
            // The trace is read only after the call returns, so it holds this request's details.
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            return handleError(e)
        }

        // 业务 code 非 0 时记录日志，此处的异常不进入 handleError
        val tid = RequestTrace.current
        // Any code other than 0 is logged with phase 2. The response itself is still returned to
        // the caller untouched.
        if (response.code != 0) {
            ErrorReporter.report( "apiError", mapOf(
                // api 请求
                "phase" to  2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to tid.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
                upload = true)
            // Only the failure path clears the trace here.
            tid.clear()
        }

        return response
    }

    /**
     * The steps are ordered: request info is collected before the 401 check and the report, and
     * the trace is cleared at the end since earlier steps read it.
     */
    private fun handleError(e: Throwable) : BaseModel<EmptyTableListModel> {
        e.printStackTrace()

        // Non-HTTP throwables skip reading the raw request, the 401 handling and the error body.
        val isHttp = e is retrofit2.HttpException

        // 1) 获取请求信息（优先使用 HttpException 的 raw request；否则回退到 RequestTrace）
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null

        if (isHttp) {
            val httpRequest = (e as retrofit2.HttpException).response()?.raw()?.request
            requestUrl = httpRequest?.url?.toString()
            requestMethod = httpRequest?.method
            try {
                val reqBody = httpRequest?.body
                if (reqBody != null) {
                    val buffer = okio.Buffer()
                    // A failure while copying the body is ignored, keeping the URL and method but
                    // leaving the body null.
                    reqBody.writeTo(buffer)
                    // Bodies longer than 8,192 characters are cut. For example, 9,000 characters
                    // keep the first 8,192 and gain the "...(truncated)" suffix.
                    val s = buffer.readString(kotlin.text.Charsets.UTF_8)
                    // 超过 8KB 时截断
                    requestBody = if (s.length > 8 * 1024) s.substring(0, 8 * 1024) + "...(truncated)" else s
                }
            } catch (_: Exception) { /* ignore */ }
        }

        // 未从 HttpException 拿到则回退到 RequestTrace
        if (requestUrl == null) {
            // This is reached when no URL came from the exception, and it overwrites all three
            // fields.
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }

        // 2) session 处理（401）
        if (isHttp) {
            val ex = (e as retrofit2.HttpException)
            // The session logic applies to status 401 only.
            if (ex.code() == 401) {
                val req = ex.response()?.raw()?.request
                // This is the token the failed request was sent with, or null if it had none.
                val requestToken = req?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()

                // The session is cleared only when the request's token equals the current
                // non-empty cached token. A 401 for a token that has since been replaced is logged
                // with both tokens masked, e.g. "abcd1234wxyz" as "***wxyz", and the session
                // stays.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    // 请求 token 与当前 token 一致，清理 session
                    SessionManager.onUnauthorized()
                } else {
                    // 旧请求或空 token，忽略此 401
                    ErrorReporter.report(
                        "Exception", mapOf(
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
        }

        // 3) 提取 xid 与 http 错误 body
        var xid: String? = null
        var requestData: String? = null

        if (isHttp) {
            // When the "x-tid" header is missing, the report falls back to RequestTrace's xid.
            xid = (e as retrofit2.HttpException).response()?.headers()?.get("x-tid")
            requestData = try {
                // The source is closed by use, and any exception yields a null httpMsg.
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    // A length of -1 (unknown) reads up to 8,192 bytes. A length of 120 reads up
                    // to 120 bytes. One read call may return less than the limit.
                    val len = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 读取有限量
                    source.read(buffer, if (len >= 0) minOf(8 * 1024L, len) else 8 * 1024L)
                    buffer.readUtf8()
                }
            } catch (_: Exception) { null }
        }

        // 4) 封装并记录日志
        val apiExContainer = ApiException.from(e)
        // This is the same BaseModel that is returned, so the logged code and msg match the
        // caller's view.
        val response = apiExContainer.toResponse()
        val causeName = e.cause?.javaClass?.simpleName ?: "null"

        // Phase 1 means a thrown error. e.code holds the HTTP status, or an empty string for other
        // errors.
        ErrorReporter.report("apiError", mapOf(
            // api请求错误
            "phase" to  1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (isHttp) (e as retrofit2.HttpException).code() else "",
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to requestData,
            "type" to apiExContainer.type.name,
            "cause" to causeName,
            "xid" to (xid ?: RequestTrace.current.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)

        // 5) 清理 Trace
        RequestTrace.current.clear()
        // The trace is already cleared when the response is returned.
        return response
    }

    // 日志中只保留 token 末尾几位
    private fun maskToken(token: CharSequence?): String? = token?.let { "***" + it.takeLast(4) }
}

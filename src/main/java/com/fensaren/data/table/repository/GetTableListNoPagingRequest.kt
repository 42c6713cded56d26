/*
 * Calls the table API's getTableList with a fixed parameter map and always hands back a BaseModel
 * instead of throwing, except on cancellation. A thrown error is routed to handleError, which
 * gathers request details from the HTTP exception or from RequestTrace, may clear the session on a
 * 401, reports the failure and turns it into a response through ApiException. A returned response
 * with a non-zero code is reported as well. Both reporting paths clear RequestTrace afterwards.
 */
package com.fensaren.data.table.repository

import com.fensaren.data.table.model.TableListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * The repository supplies the API client. params goes unchanged to getTableList, so each call to
 * invoke repeats the same request.
 */
class GetTableListNoPagingRequest (private val repository: TableRepository, private val params: Map<String, Any?>) {


    /**
     * Catches every Throwable other than cancellation from the call and from the trace reads, so
     * the caller only ever sees a BaseModel.
     */
    suspend operator fun invoke() : BaseModel<TableListModel>{

        // These are declared before the try so they are definitely assigned after it. The catch
        // branch always returns or rethrows, so the code below runs only when the call and all
        // three trace reads succeeded.
        val response: BaseModel<TableListModel>
        val requestUrl: String?
        val requestMethod: String?
        val requestBody: String?
        try {
            response = repository.tableApi.getTableList(params)
            // The trace is read after the call returns, so it describes the request just made.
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
        // Only code 0 counts as success. For example, code 500 is reported with phase 2 and the
        // trace is cleared, but the same response is still returned unchanged.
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
            // The trace is cleared only on this path; a code-0 response leaves it as it is.
            tid.clear()
        }

        return response

    }

    /**
     * Request details are gathered first so that both the 401 report and the final report can use
     * them. The trace is cleared last because the fallback and the xid lookup both read it.
     */
    private fun handleError(e: Throwable) : BaseModel<TableListModel> {
        e.printStackTrace()

        // Only an HttpException carries a response. Any other throwable skips every HTTP-specific
        // step and relies on RequestTrace.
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
                    // If writing the body fails, the exception is swallowed: requestBody stays
                    // null while the URL and method are kept.
                    val buffer = okio.Buffer()
                    reqBody.writeTo(buffer)
                    // For example, a 10,000-character body is logged as its first 8,192 characters
                    // plus the truncation marker.
                    val s = buffer.readString(kotlin.text.Charsets.UTF_8)
                    // 超过 8KB 时截断
                    requestBody = if (s.length > 8 * 1024) s.substring(0, 8 * 1024) + "...(truncated)" else s
                }
            } catch (_: Exception) { /* ignore */ }
        }

        // 未从 HttpException 拿到则回退到 RequestTrace
        if (requestUrl == null) {
            // This fallback runs for every non-HTTP error and for HTTP errors without a raw
            // request. It replaces the method and body together with the URL.
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }

        // 2) session 处理（401）
        if (isHttp) {
            val ex = (e as retrofit2.HttpException)
            // Only a 401 touches the session; other HTTP codes go straight to reporting.
            if (ex.code() == 401) {
                val req = ex.response()?.raw()?.request
                // With no Authorization header this is null.
                val requestToken = req?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()

                // The session is cleared only when the rejected request carried the token that is
                // still cached and that token is non-empty. A request sent with token A that fails
                // after the cache moved to B is only reported, with both tokens masked to their
                // last four characters, e.g. "abcd1234wxyz" becomes "***wxyz".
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
            // This is the server trace id. When the header is absent, the report uses
            // RequestTrace's xid instead.
            xid = (e as retrofit2.HttpException).response()?.headers()?.get("x-tid")
            requestData = try {
                // use closes the source after reading, and any read failure leaves httpMsg null.
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    // An unknown length (-1) caps the read at 8,192 bytes. A known length of 300
                    // reads at most 300 bytes, and a 20,000-byte body reads at most 8,192. A
                    // single read may return fewer bytes than requested.
                    val len = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 读取有限量
                    source.read(buffer, if (len >= 0) minOf(8 * 1024L, len) else 8 * 1024L)
                    buffer.readUtf8()
                }
            } catch (_: Exception) { null }
        }

        // 4) 封装并记录日志
        val apiExContainer = ApiException.from(e)
        // The code and msg reported below come from this response, so the log matches what the
        // caller receives.
        val response = apiExContainer.toResponse()
        val causeName = e.cause?.javaClass?.simpleName ?: "null"

        // Phase 1 marks a thrown error, as opposed to phase 2 for a non-zero code in invoke.
        // e.code is empty for non-HTTP errors.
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
        // The response is returned only after the trace has been cleared.
        return response
    }

    // 日志中只保留 token 末尾几位
    private fun maskToken(token: CharSequence?): String? = token?.let { "***" + it.takeLast(4) }


}

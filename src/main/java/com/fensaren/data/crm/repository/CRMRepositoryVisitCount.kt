/*
 * Loads a visit count through the API from repository and hands back a BaseModel in every case but
 * a cancellation, converting any other thrown Throwable into a response. When the call returns,
 * url, method and body are taken from RequestTrace.current. A nonzero code triggers a phase-2
 * apiError log and clears that trace. Thrown errors go to handleFailure, which gets request
 * details from the HttpException's raw request, falling back to RequestTrace if no url results. It
 * then decides on a 401 by comparing bearer tokens, captures up to 8 KiB of error body, logs a
 * phase-1 apiError and clears the trace.
 */
package com.fensaren.data.crm.repository

import com.fensaren.data.crm.model.CountModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

class CRMRepositoryVisitCount(
    private val repository: CRMRepository,
    private val params: Map<String, @JvmSuppressWildcards Any?>
) {

    /**
     * The return value is the server's own response unless something is thrown.
     */
    suspend operator fun invoke(): BaseModel<CountModel> {
        var recordedUrl: String? = null
        var recordedMethod: String? = null
        var recordedBody: String? = null
        val response = try {
            val result = repository.crmApi.getVisitCount(params)

            // These reads are skipped when getVisitCount throws, so handleFailure then receives
            // null url and method.
            val req = RequestTrace.current
            recordedUrl = req.url()
            recordedMethod = req.method()
            recordedBody = req.body()

            result
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            // 已从 RequestTrace 读到的地址和方法一并交给失败处理
            return handleFailure(e, recordedUrl, recordedMethod)
        }

        // Only a zero code counts as success. Other codes are logged, yet the response is still
        // returned unchanged.
        if (response.code != 0) {
            val req = RequestTrace.current
            val logger = ErrorReporter
            logger.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to req.xid(),
                    "requestUrl" to (recordedUrl ?: ""),
                    "requestMethod" to (recordedMethod ?: ""),
                    "requestBody" to (recordedBody ?: ""),
                    "stackTrace" to logger.stackTrace()
                ),
                upload = true
            )
            // 清空 RequestTrace
            req.clear()
        }

        return response
    }

    /**
     * The returned value comes from ApiException.from(e).toResponse(). The 401 branch may
     * additionally clear the session through SessionManager.
     */
    private fun handleFailure(
        e: Throwable,
        recordedUrl: String?,
        recordedMethod: String?
    ): BaseModel<CountModel> {
        e.printStackTrace()
        // 尝试从异常中直接取出实际请求信息
        var actualUrl: String? = recordedUrl
        var actualMethod: String? = recordedMethod
        var actualBody: String? = null
        
        // 尝试从异常中提取请求信息
        if (e is HttpException) {
            // 尝试从原始响应中获取请求地址、请求方法和请求体
            val request = e.response()?.raw()?.request
            // Values from the HttpException win over the parameters, even when they turn out null.
            // In that case the RequestTrace fallback below supplies them.
            actualUrl = request?.url?.toString()
            actualMethod = request?.method

            if (request != null) {
                // 尝试读取请求体
                try {
                    val body = request.body
                    if (body != null) {
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        val cs = Charsets.UTF_8
                        var bodyStr = buffer.readString(cs)
                        // 截断过长的请求体，避免日志过大
                        if (bodyStr.length > 8192) {
                            // With a 9000-character body, the log keeps 8192 characters plus the
                            // "...(truncated)" suffix.
                            bodyStr = bodyStr.substring(0, 8192) + "...(truncated)"
                        }
                        actualBody = bodyStr
                    }
                } catch (ex: Exception) {
                    // 读取请求体失败时忽略
                }
            }
        }
        
        // 优先使用从异常中提取的信息，否则使用 RequestTrace 中记录的值
        if (actualUrl == null) {
            // This runs only when actualUrl is still null, and it overwrites method and body too.
            val req = RequestTrace.current
            actualUrl = req.url()
            actualMethod = req.method()
            actualBody = req.body()
        }

        // 提取 HTTP 状态码和 x-tid 响应头
        var httpCode: Int? = null
        var xTid: String? = null
        var responseBodyString: String? = null

        if (e is HttpException) {
            httpCode = e.code()
            
            // ========== 401 处理：区分旧请求和新请求 ==========
            if (httpCode == 401) {
                // removePrefix leaves a header without "Bearer " unchanged.
                val oldRequestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val newRequestToken = TokenCache.currentToken()

                // 关键判断：如果是同一个 token 且非空，才清除会话
                // 否则忽略（旧请求或新请求本来就没 token）
                if (oldRequestToken == newRequestToken && !newRequestToken.isNullOrEmpty()) {
                    // 确实是同一个有效 token，清除会话
                    SessionManager.onUnauthorized()
                } else {
                    // 旧请求或空请求，忽略
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(oldRequestToken),
                            "currentToken" to maskToken(newRequestToken),
                            "requestUrl" to (actualUrl ?: ""),
                            "requestMethod" to (actualMethod ?: ""),
                            "requestBody" to (actualBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()))
                }
            }
            
            val headers = e.response()?.headers()
            // x-tid takes priority over RequestTrace's xid in the phase-1 log.
            xTid = headers?.get("x-tid")
            // 尝试读取响应体 errorBody，可能包含后端返回的错误信息
            try {
                val body = e.response()?.errorBody()
                if (body != null) {
                    val maxBytes = 8 * 1024L
                    body.source().use { source ->
                        val buffer = Buffer()
                        val contentLength = body.contentLength()
                        // contentLength -1 reads 8192 bytes, 300 reads 300 and 50000 is limited to
                        // 8192.
                        val toRead = if (contentLength in 0..maxBytes) contentLength else maxBytes
                        // Only one read is issued, so at most toRead bytes end up in the string.
                        source.read(buffer, toRead)
                        responseBodyString = buffer.readUtf8()
                    }
                }
            } catch (ex: Exception) {
                // A failed read is not rethrown. httpMsg is simply logged as null.
                responseBodyString = null
            }
        }
        val error = ApiException.from(e)
        val resp = error.toResponse()

        val logger = ErrorReporter

        // 上报原始 Throwable 的技术信息
        logger.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to responseBodyString,
                "type" to error.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: RequestTrace.current.xid()),
                "requestUrl" to (actualUrl ?: ""),
                "requestMethod" to (actualMethod ?: ""),
                "requestBody" to (actualBody ?: ""),
                "stackTrace" to logger.stackTrace()
            ),
            upload = true
        )

        // 清空 RequestTrace
        RequestTrace.current.clear()

        return resp
    }

    // 日志中只保留 token 的末尾几位
    private fun maskToken(token: CharSequence?): String? =
        token?.let { if (it.length <= 4) "*".repeat(it.length) else "****" + it.toString().takeLast(4) }
}

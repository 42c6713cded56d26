/*
 * Calls the cloud printer's printTag endpoint and turns every outcome into a BaseModel, logging
 * failures along the way. Transport and HTTP failures are caught, enriched with the request's URL,
 * method and body, reported as phase 1 and converted through ApiException into an error response.
 * A successful call whose code is not 0 is reported as phase 2 and still returned unchanged. A 401
 * signs the session out only when the rejected token matches the current one.
 * RequestTrace.CurrentRequest supplies request details when the exception lacks them, and it is
 * cleared after each report.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import okio.Buffer
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * printTag with structured error handling.
 * Handles 401 status codes from the API.
 */
suspend fun CloudPrinterRepository.printTagWithErrorHandler(
    params: Map<String, Any>
): BaseModel<Any> {
    // These are declared outside the try so that both the catch branch and the non-zero-code
    // branch can report them; they stay null when no source provides them.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val result: BaseModel<Any>
    try {
        result = cloudPrinterApi.printTag(params)
        // 查询当前请求信息
        requestUrl = RequestTrace.CurrentRequest.url()
        requestMethod = RequestTrace.CurrentRequest.method()
        requestBody = RequestTrace.CurrentRequest.body()
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation propagating instead of turning it into an error
        // response.
        if (e is CancellationException) throw e
        e.printStackTrace()
        val httpException = e as? HttpException
        if (httpException != null) {
            // The request attached to the failed HTTP response is the first source for the URL,
            // method and body.
            val request = httpException.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    // For example, a 10000-character body is cut to its first 8192 characters and
                    // then marked as truncated.
                    if (bodyStr.length > 8192) bodyStr.substring(0, 8192) + "...(truncated)" else bodyStr
                }
            } catch (ex: Exception) {
                // If the body cannot be serialized, only the body is lost; the URL and method that
                // were already read are kept.
                null
            }
        }
        // Failures without an HTTP response, such as an I/O error, leave the URL null, so the
        // trace fills in all three fields.
        if (requestUrl == null) {
            // 获取e中无效时，从RequestTrace中获取
            requestUrl = RequestTrace.CurrentRequest.url()
            requestMethod = RequestTrace.CurrentRequest.method()
            requestBody = RequestTrace.CurrentRequest.body()
        }

        // 出现状态码为401的情况下，判断请求发出时的token是否已失效
        var xid: String? = null
        var httpMsg: String? = null
        if (httpException != null) {
            if (httpException.code() == 401) {
                val response = httpException.response()
                // A header of "Bearer abc" gives "abc", which is then compared with the session's
                // current token.
                val requestToken = response?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // 同一个token的情况下标记为失效
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // token有误的情况下打印日志，只记录token末尾部分
                    ErrorReporter.report(
                        tag = "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // The transaction id and the error body are read for every HttpException, not only for
            // a 401.
            val response = httpException.response()
            xid = response?.headers()?.get("x-tid")
            // 无论有没有响应都需要关闭ResponseBody，防止内存泄漏
            // 避免响应体过大导致OOM，限制读取长度
            httpMsg = try {
                response?.errorBody()?.let { body ->
                    body.source().use { source ->
                        val buffer = okio.Buffer()
                        // A contentLength of -1 (unknown) reads up to 8192 bytes, while a
                        // contentLength of 100 reads up to 100.
                        val readLimit = if (body.contentLength() >= 0) {
                            minOf(8192L, body.contentLength())
                        } else {
                            8192L
                        }
                        source.read(buffer, readLimit)
                        buffer.readUtf8()
                    }
                }
            } catch (ex: Exception) {
                null
            }
        }

        // The ApiException's response becomes this function's return value, so callers see
        // failures as an ordinary BaseModel.
        val apiException = ApiException.from(e)
        val errResponse = apiException.toResponse()
        // The x-tid header from the response takes priority over the trace's xid.
        ErrorReporter.report(
            tag = "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errResponse.code,
                "msg" to errResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true,
        )
        // Clearing the trace after reporting stops a later call from reusing this request's
        // details.
        RequestTrace.CurrentRequest.clear()
        // Exceptions other than cancellation never leave this function; they are returned as a converted response.
        return errResponse
    }
    // This branch is reached only when the HTTP call succeeded but the API reported a business
    // error.
    if (result.code != 0) {
        ErrorReporter.report(
            tag = "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to RequestTrace.CurrentRequest.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true,
        )
        // The trace is cleared only in this branch; a result with code 0 leaves it as it is.
        RequestTrace.CurrentRequest.clear()
    }
    return result
}

/*
 * Fetches the experience shop template list for one language and turns every failure into a
 * returned BaseModel instead of a thrown exception. When the call throws, the error is logged as
 * phase 1 and the result of ApiException.toResponse is returned. The request details for that log
 * come from the HTTP exception, or from RequestTrace when the exception has none. When the body
 * arrives with a code other than 0, it is logged as phase 2 and returned unchanged. A 401 clears
 * the session only when the bearer token that was sent still matches the cached one, and
 * RequestTrace is cleared only after an error is logged.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.shop.model.ExperienceShopTemplateListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

// Keeps only the tail of a token so that logs never carry the full credential.
private fun maskToken(token: String?): String? =
    if (token.isNullOrEmpty()) token else "***" + token.takeLast(4)

/**
 * Every Throwable is caught, so callers always get a BaseModel and must check its code to detect
 * failure.
 */
suspend fun ShopRepository.experienceShopTemplateListWithErrorHandling(language: String): BaseModel<ExperienceShopTemplateListModel> {
    // Taken from the request trace once the call returns; reused on failure when no request is known
    var logRequestUrl: String? = null
    var logRequestMethod: String? = null
    val result: BaseModel<ExperienceShopTemplateListModel>
    val requestBody: String?
    try {
        // The query map carries the language under the key "language", and RequestTrace is read
        // only after this call returns.
        result = experienceModeApi.getExperienceShopTemplateList(
            mapOf("language" to language)
        )
        logRequestUrl = RequestTrace.current.url()
        logRequestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()
    } catch (e: Throwable) {
        e.printStackTrace()

        // 提取详细信息用于日志
        var logRequestBody: String?
        var responseErrorBody: String? = null
        var xTid: String? = null
        // This check runs once so the later branches agree on whether response details exist; a
        // failure that is not an HttpException leaves the URL, method and body null at this point.
        val isHttpException = e is HttpException
        if (isHttpException) {
            val rawRequest = (e as HttpException).response()?.raw()?.request
            logRequestUrl = rawRequest?.url?.toString()
            logRequestMethod = rawRequest?.method
            // The request body is written into an okio Buffer to read it as text, and any
            // exception gives null, so reading the body can never break the error log.
            logRequestBody = try {
                rawRequest?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    buffer.readString(Charsets.UTF_8).let {
                        // Logged bodies are capped at 8192 characters; a 10000-character body
                        // keeps its first 8192 characters followed by "...(truncated)".
                        if (it.length > 8192) "${it.substring(0, 8192)}...(truncated)" else it
                    }
                }
            } catch (ex: Exception) {
                null
            }
        } else {
            logRequestBody = null
        }
        // With no raw request, the URL, method and body are all taken from RequestTrace, so the
        // three fields describe the same request.
        if (logRequestUrl == null) {
            logRequestUrl = RequestTrace.current.url()
            logRequestMethod = RequestTrace.current.method()
            logRequestBody = RequestTrace.current.body()
        }
        if (isHttpException) {
            // The session ends only if the 401 answers the token that is current now; if the
            // cached token changed after the request was sent, or is empty, the 401 is only logged
            // with both tokens masked.
            if ((e as HttpException).code() == 401) {
                val requestToken = (e as HttpException).response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()

                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(requestToken),
                            "currentToken" to maskToken(currentToken),
                            "requestUrl" to logRequestUrl.orEmpty(),
                            "requestMethod" to logRequestMethod.orEmpty(),
                            "requestBody" to logRequestBody.orEmpty(),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        ),
                    )
                }
            }
            // The server's x-tid header, when present, is logged as xid instead of the trace's id.
            xTid = (e as HttpException).response()?.headers()?.get("x-tid")
            responseErrorBody = try {
                (e as HttpException).response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val maxBytes = 8192L
                    val contentLength = (e as HttpException).response()?.errorBody()?.contentLength() ?: 0L
                    // At most 8192 bytes of the error body are read: a length of 300 reads 300,
                    // 20000 reads 8192, and -1 (unknown length) also reads 8192; use closes the
                    // source afterwards.
                    val bytesToRead = if (contentLength >= 0) minOf(maxBytes, contentLength) else maxBytes
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) { null }
        }
        // For a thrown failure, the code and msg that callers see come from ApiException.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (isHttpException) (e as HttpException).code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to responseErrorBody,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: RequestTrace.current.xid()),
                "requestUrl" to logRequestUrl.orEmpty(),
                "requestMethod" to logRequestMethod.orEmpty(),
                "requestBody" to logRequestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        // The shared trace is cleared after logging so its details are not reused by a later error
        // log.
        RequestTrace.current.clear()
        return response
    }
    // A body that decoded but carries a nonzero code counts as an error: it is logged with the
    // URL, method and body from the trace, but the caller still receives it.
    if (result.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to logRequestUrl.orEmpty(),
                "requestMethod" to logRequestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        RequestTrace.current.clear()
    }
    return result
}

/*
 * Calls the update-settings endpoint and turns any thrown failure into a returned error model,
 * except coroutine cancellation, which is rethrown. For a failure it gathers the request URL,
 * method and body, the HTTP error body and a trace id, and uploads them through ErrorReporter as
 * phase 1. A reply that arrives with a non-zero code is uploaded as phase 2 and still returned. A
 * 401 whose bearer token matches the cached session token calls SessionManager.onUnauthorized.
 * RequestTrace supplies request details and is cleared after either report.
 */
package com.fensaren.data.manage.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.manage.model.ThirdDeliverySettingModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

suspend fun apiErrorHandlerGetThirdDeliverySetting(params: Map<String, Any>): BaseModel<ThirdDeliverySettingModel> {
    var logUrl: String? = null
    var logMethod: String? = null
    var logBody: String? = null
    val reqTrace  = RequestTrace
    // The trace is read only after the call returns, so a phase 2 report can name the request that
    // produced the non-zero code.
    val data: BaseModel<ThirdDeliverySettingModel> = try {
        val tmp = ThirdDeliverySettingRepository.apiService().getThirdDeliverySetting(params)
        logUrl = reqTrace.url()
        logMethod = reqTrace.method()
        logBody = reqTrace.body()
        tmp
    } catch (exc: Throwable) {
        // Rethrowing lets coroutine cancellation propagate instead of being reported and returned
        // as an API error.
        if (exc is CancellationException) throw exc
        //检测是否过期
        exc.printStackTrace()
        var e: HttpException? = null
        if (exc is HttpException) {
            e = exc
            val raw = e.response()?.raw()
            logUrl = raw?.request?.url?.toString()
            logMethod = raw?.request?.method
            // The request body is copied into an okio Buffer and decoded as UTF-8. Text longer
            // than 8192 characters keeps its first 8192 plus a truncation marker. Any failure
            // while copying leaves the body null.
            logBody = try {
                raw?.request?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    buffer.readString(Charsets.UTF_8).let { s ->
                        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                    }
                }
            } catch (_: Exception) {
                null
            }
        }
        // A failure that is not an HttpException, or one with no raw request, falls back to the
        // values stored in RequestTrace.
        if (logUrl == null) {
            logUrl = reqTrace.url()
            logMethod = reqTrace.method()
            logBody = reqTrace.body()
        }
        if (e != null && e.code() == 401) {
            val req = e.response()?.raw()?.request
            // The Authorization header loses a leading "Bearer " prefix. With no header the token
            // is null, which cannot equal the cached token, so that request takes the ignored
            // branch.
            val requestToken = req?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken

            // Only a 401 sent with the token still held in the session ends it. A stale token is
            // just reported in masked form: "abcdefgh" is logged as "abcdef***", and a token of
            // six characters or fewer becomes all asterisks.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                // 请求令牌与当前令牌一致且不为空时处理
                SessionManager.onUnauthorized()
            } else {
                // 收到旧请求或空请求的401，忽略不处理
                // 记录日志便于调试
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (logUrl ?: ""),
                        "requestMethod" to (logMethod ?: ""),
                        "requestBody" to (logBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }
        // The server's x-tid header is used first. RequestTrace's id is used when that header is
        // absent or the failure was not HTTP.
        val xid = e?.response()?.headers()?.get("x-tid")
        var errorBody: String? = null
        if (e != null) {
            val source = try {
                e.response()?.errorBody()?.source()
            } catch (_: Exception) {
                null
            }
            if (source != null) {
                try {
                    errorBody = source.use { src ->
                        val buffer = Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // The read is capped at 8192 bytes. A known length of 500 asks for 500, a
                        // length of 20000 asks for 8192, and an unknown length of -1 also asks for
                        // 8192. One read may return fewer bytes.
                        val maxBytes = if (contentLength >= 0) minOf(
                            8192L,
                            contentLength
                        ) else 8192L
                        src.read(buffer, maxBytes)
                        buffer.readUtf8()
                    }
                } catch (_: Exception) {
                    errorBody = null
                }
            }
        }
        // ApiException builds the model handed back to the caller, so the code and msg in the
        // phase 1 report match what the caller receives.
        val exception = ApiException.from(exc)
        val errorBaseModel = exception.toResponse()
        val cause = exc.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to exc.javaClass.simpleName,
                "e.code" to (if (e != null) e.code() else ""),
                "code" to errorBaseModel.code,
                "msg" to errorBaseModel.msg,
                "httpMsg" to errorBody,
                "type" to exception.type.name,
                "cause" to cause,
                "xid" to (xid ?: reqTrace.xid()),
                "requestUrl" to (logUrl ?: ""),
                "requestMethod" to (logMethod ?: ""),
                "requestBody" to (logBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared only after a report has used its values. A reply with code 0 leaves
        // it untouched.
        reqTrace.clear()
        return errorBaseModel
    }
    // A reply can arrive normally but still carry a non-zero business code. It is reported with
    // the server's reason and data, and the same model is returned unchanged.
    if (data.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to data.code,
                "msg" to data.msg,
                "reason" to data.reason,
                "data" to data.data,
                "xid" to reqTrace.xid(),
                "requestUrl" to (logUrl ?: ""),
                "requestMethod" to (logMethod ?: ""),
                "requestBody" to (logBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        reqTrace.clear()
    }
    return data
}

// 日志中只保留令牌的前几位
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length <= 6) "*".repeat(it.length) else it.substring(0, 6) + "***" }

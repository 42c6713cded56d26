/*
 * Registers a device push token for a user, and reports every failed registration to the event
 * log. setToken builds the parameter map and runs setTokenWithApiErrorHandler on Dispatchers.IO.
 * It then maps response code 0 to success(true) and any other code to failure(CommonApiException).
 * The handler takes the request's url, method and body from the shared RequestTrace.current, or
 * from the HttpException's raw request when the call throws. It uploads a phase 1 (thrown) or
 * phase 2 (non-zero code) apiError event and then clears the trace. A 401 carrying the current
 * non-empty cached token logs the session out, and maskToken shortens tokens before they are
 * logged.
 */
package com.fensaren.data.manage.repository

import com.fensaren.data.manage.request.MessageCenterApi
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.NetSource
import com.fensaren.project_common.net.SessionManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.AppLogger
import okio.Buffer
import app.common.AppConfig
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

class MessageCenterRepository(internal val api: MessageCenterApi) : NetSource {
    /**
     * token 设置接口
     */
    suspend fun setToken(token: String?, userId: String?): Result<Boolean> {
        // A null token or userId goes into the map as a null value, and country is read from
        // AppConfig on every call.
        val params = mapOf(
            "device_token" to token,
            "user_id" to userId,
            "country" to AppConfig.regionOrDefault,
            "business_code" to "ExampleMerchant"
        )
        AppLogger.log("message-token-set === %s", "token: $token, userId: $userId")
        // Exceptions other than cancellation thrown by the api call come back as an error BaseModel, not a throw, so only
        // the response code decides the Result.
        val request = withContext(Dispatchers.IO) { setTokenWithApiErrorHandler(params) }
        // An error model built from an exception also lands here and becomes failure unless its
        // code is 0.
        if (request.code == 0)
            return Result.success(true)
        return Result.failure(CommonApiException())
    }

    // Calls setToken and reports failed requests to the event log
    private suspend fun setTokenWithApiErrorHandler(params: Map<String, Any?>): BaseModel<Any?> {
        // These are declared outside the try so the catch block and the phase 2 report can both
        // use them; null is logged as an empty string.
        var url: String? = null
        var method: String? = null
        var body: String? = null
        val request = try {
            val response = api.setToken(params)
            // The trace is read right after a successful call, while it still holds this request's
            // data.
            val trace = RequestTrace.current
            url = trace.url()
            method = trace.method()
            body = trace.body()
            response
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            val isHttpException = e is HttpException
            if (isHttpException) {
                // For HTTP errors the failed request is taken from the raw OkHttp response, which
                // takes priority over the trace.
                val reqHeader = (e as HttpException).response()?.raw()?.request
                url = reqHeader?.url?.toString()
                method = reqHeader?.method
                // The body is serialized through an okio Buffer and capped, e.g. 10000 chars
                // becomes the first 8192 plus "...(truncated)"; any failure while writing leaves
                // body null instead of stopping the report.
                body = try {
                    reqHeader?.body?.let { reqBody ->
                        val buffer = Buffer()
                        reqBody.writeTo(buffer)
                        val s = buffer.readString(Charsets.UTF_8)
                        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                    }
                } catch (e: Exception) {
                    null
                }
            }
            // Non-HTTP failures, and HTTP ones with no raw request, fall back to the trace for
            // url, method and body.
            if (url == null) {
                val trace = RequestTrace.current
                url = trace.url()
                method = trace.method()
                body = trace.body()
            }
            val (xTid, httpMsg) = if (isHttpException) {
                val httpException = e as HttpException
                // A 401 for the current token ends the session; stale or empty ones are only logged
                if (httpException.code() == 401) {
                    val reqHeader = httpException.response()?.raw()?.request
                    // The header value is compared after dropping a leading "Bearer "; a header
                    // without that prefix is compared as it stands.
                    val reqToken = reqHeader?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenCache.currentToken()
                    // A 401 never logs out while no token is cached, nor when the request carried
                    // a token other than the cached one.
                    if (reqToken == currentToken && currentToken.isNotEmpty()) {
                        SessionManager.onUnauthorized()
                    } else {
                        ErrorReporter.report("Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(reqToken),
                            "currentToken" to maskToken(currentToken),
                            "requestUrl" to (url ?: ""),
                            "requestMethod" to (method ?: ""),
                            "requestBody" to (body ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        ))
                    }
                }
                // The response's x-tid header is preferred as the reported xid, and the trace's
                // xid fills in when it is absent.
                val xTidValue = httpException.response()?.headers()?.get("x-tid")
                val httpMsgValue = try {
                    httpException.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        // The read size is chosen from the length: unknown (-1) asks for 8192
                        // bytes, 300 asks for 300, 20000 asks for 8192; with no error body the
                        // whole chain yields null.
                        val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                        source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                        buffer.readUtf8()
                    }
                } catch (e: Exception) {
                    null
                }
                xTidValue to httpMsgValue
            } else {
                null to null
            }
            // ApiException.from classifies the throwable, and its toResponse gives the model
            // returned to setToken; type and cause class names go into the report.
            val apiException = ApiException.from(e)
            val errResponse = apiException.toResponse()
            val typeName = apiException.type.name
            val causeName = e.cause?.javaClass?.simpleName ?: "null"
            ErrorReporter.report("apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (isHttpException) (e as HttpException).code() else ""),
                "code" to errResponse.code,
                "msg" to errResponse.msg,
                "httpMsg" to httpMsg,
                "type" to typeName,
                "cause" to causeName,
                "xid" to (xTid ?: RequestTrace.current.xid()),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (body ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true)
            // The trace is cleared only after the report has read it, and the error model is
            // returned in place of rethrowing.
            RequestTrace.current.clear()
            return errResponse
        }
        // Phase 2 means the call completed but the server's code is not 0; msg, reason and data
        // are reported, and the response is returned unchanged either way.
        if (request.code != 0) {
            val trace = RequestTrace.current
            ErrorReporter.report("apiError", mapOf(
                "phase" to 2,
                "code" to request.code,
                "msg" to request.msg,
                "reason" to request.reason,
                "data" to request.data,
                "xid" to trace.xid(),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (body ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true)
            trace.clear()
        }
        return request
    }
}

// Keeps only the last four characters so auth tokens stay out of the event log
internal fun maskToken(token: String?): String? =
    token?.let { if (it.isEmpty()) it else "***" + it.takeLast(4) }

/*
 * Fetches the pay device list for one shop from the checkout API and returns a BaseModel for any
 * error except cancellation. invokeSuspend makes the call and hands any other throw to handleFailure.
 * handleFailure gathers request details from the Retrofit HttpException or the shared
 * RequestTrace, may end the session on a 401, builds the model through ApiException and logs it as
 * phase 1. A returned model with a nonzero code is logged as phase 2 and passed back unchanged.
 * Both error paths finish with RequestTrace.current.clear().
 */
package com.fensaren.data.checkout.repository

import com.fensaren.data.checkout.model.PayDeviceListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.RequestTrace
import app.log.ErrorReporter
import okio.Buffer
import kotlin.math.min
import kotlin.coroutines.cancellation.CancellationException

class CheckoutRepositoryPayDeviceList internal constructor(private val repository: CheckoutRepository, private val shopId: String,private val platform: String, private val method: String, private val checkConnect: Boolean?) {

    suspend fun invokeSuspend(): BaseModel<PayDeviceListModel> {
        // Trace values read before a failure are kept for the failure report
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        val resp = try {
            repository.ghlPayApi.getPayDeviceList(shopId, platform, method, checkConnect)
                .also {
                    requestUrl = RequestTrace.url()
                    requestMethod = RequestTrace.method()
                    requestBody = RequestTrace.body()
                }
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            return handleFailure(t, requestUrl, requestMethod)
        }
        // A nonzero code means the server answered but refused the request; the model is still
        // returned as is, so callers must check code themselves.
        if(resp.code != 0){
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to resp.code,
                    "msg" to resp.msg,
                    "reason" to resp.reason,
                    "data" to resp.data,
                    "xid" to RequestTrace.xid(),
                    "requestUrl" to requestUrl.orEmpty(),
                    "requestMethod" to requestMethod.orEmpty(),
                    "requestBody" to requestBody.orEmpty(),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // Clears the shared trace after logging so a later request's log does not reuse these
            // values; a code of 0 leaves the trace untouched.
            RequestTrace.current.clear()
        }
        return resp
    }

    /**
     * Converts any thrown error into a BaseModel and never rethrows; request details, session
     * handling and logging all happen before the model is returned.
     */
    private fun handleFailure(e: Throwable, tracedUrl: String?, tracedMethod: String?): BaseModel<PayDeviceListModel> {
        e.printStackTrace()
        var requestUrl: String? = tracedUrl
        var requestBody: String? = null
        var requestMethod: String? = tracedMethod

        // For an HTTP error the raw OkHttp request is the most direct record, so its URL, method
        // and body replace the traced values.
        if (e is retrofit2.HttpException) {
            val okReq = e.response()?.raw()?.request
            requestUrl = okReq?.url?.toString()
            requestMethod = okReq?.method
            // Writes the body into a buffer and decodes it as UTF-8; a 10000-character body keeps
            // its first 8192 characters plus the truncated marker, and any write or decode error
            // gives null.
            requestBody = okReq?.body?.let { body ->
                try {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    if (bodyStr.length > 8 * 1024) bodyStr.substring(0, 8 * 1024) + "...(truncated)" else bodyStr
                } catch (_: Exception) {
                    null
                }
            }
        }

        // When no URL was found, all three values are taken together from RequestTrace so they
        // describe the same request.
        if (requestUrl == null) {
            requestUrl = RequestTrace.url()
            requestMethod = RequestTrace.method()
            requestBody = RequestTrace.body()
        }

        // Only a 401 for the current, non-empty token ends the session
        if (e is retrofit2.HttpException && e.code() == 401) {
            val okReq = e.response()?.raw()?.request
            // Removing the Bearer prefix lets the header compare directly with the cached token; a
            // request without the header gives null, which never matches, so the 401 is only
            // logged.
            val requestToken = okReq?.header("Authorization")?.removePrefix("Bearer ")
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
                        "requestUrl" to requestUrl.orEmpty(),
                        "requestMethod" to requestMethod.orEmpty(),
                        "requestBody" to requestBody.orEmpty(),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }

        var xid: String? = null
        var httpMsg: String? = null
        if (e is retrofit2.HttpException) {
            // The x-tid response header is preferred as the trace id; RequestTrace.xid() is used
            // only when the header is absent.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = readErrorBody(e)
        }
        val apiException = ApiException.from(e)
        val model: BaseModel<PayDeviceListModel> = apiException.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is retrofit2.HttpException) e.code() else ""),
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.xid()),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )

        RequestTrace.current.clear()
        return model
    }

    // Keeps only the ends of a token so the log does not hold the whole credential
    private fun maskToken(token: CharSequence?): String? =
        token?.let { if (it.length > 8) "${it.take(4)}...${it.takeLast(4)}" else "*".repeat(it.length) }

    /**
     * Reads at most 8192 bytes of the error body in one read: content length 300 reads 300,
     * unknown (-1) or 20000 reads 8192, and 0 reads nothing; any open or read failure gives null.
     */
    private fun readErrorBody(e: Throwable): String? {
        val http = e as? retrofit2.HttpException ?: return null
        val src = try {
            http.response()?.errorBody()?.source()
        } catch (_: Exception) {
            null
        } ?: return null
        return try {
            src.use {
                val buffer = Buffer()
                val length = http.response()?.errorBody()?.contentLength() ?: 0L
                val bytesToRead: Long = if (length >= 0) min(8 * 1024L, length) else 8 * 1024.toLong()
                it.read(buffer, bytesToRead)
                buffer.readUtf8()
            }
        } catch (_: Exception) {
            null
        }
    }
}

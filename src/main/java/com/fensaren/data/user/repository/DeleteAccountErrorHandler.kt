/*
 * Calls the delete-account endpoint through the repository's userApi and returns a BaseModel
 * instead of throwing, except that coroutine cancellation is rethrown. On a thrown failure it
 * collects the request URL, method and body, first from a Retrofit HttpException's raw request and
 * otherwise from RequestTrace.CurrentRequest. It then converts the error with ApiException and
 * reports it as phase 1. A returned response whose code is not 0 is reported as phase 2. In both
 * report paths the shared trace is cleared after reporting.
 */
package com.fensaren.data.user.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs deleteAccount and returns its result; any throwable other than cancellation is turned into a
 * response by ApiException instead of being rethrown.
 */
class DeleteAccountErrorHandler(private val repository: UserRepository) {
    suspend fun execute(): BaseModel<Any> {
        val currentRequestMetaData = RequestTrace.CurrentRequest
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        val resp = try {
            // 网络请求
            val response = repository.userApi.deleteAccount()
            // Details are read from the trace after the call returns, and they are only used if
            // the response code is not 0.
            requestUrl = currentRequestMetaData.url()
            requestMethod = currentRequestMetaData.method()
            requestBody = currentRequestMetaData.body()
            response
        } catch (e: Throwable) {
                // Rethrown so that the calling coroutine still stops; turning it into an error
                // response would hide the cancellation.
                if (e is CancellationException) throw e
                e.printStackTrace()
                if (e is retrofit2.HttpException) {
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    // The body is copied into an okio Buffer and decoded as UTF-8. A
                    // 10000-character body is logged as its first 8192 characters plus a
                    // truncation marker. Any failure while writing the body leaves it null.
                    requestBody = request?.body?.let { body ->
                        try {
                            val buffer = okio.Buffer()
                            body.writeTo(buffer)
                            val msg = buffer.readString(Charsets.UTF_8)
                            if (msg.length > 8 * 1024) msg.substring(0, 8 * 1024) + "...(truncated)" else msg
                        } catch (ex: Exception) {
                            null
                        }
                    }
                }
                // Non-HTTP failures, and an HttpException without a raw request, fall back to
                // whatever the trace recorded.
                if (requestUrl == null) {
                    requestUrl = currentRequestMetaData.url()
                    requestMethod = currentRequestMetaData.method()
                    requestBody = currentRequestMetaData.body()
                }

                val (xid, httpMsg) = if (e is retrofit2.HttpException) {
                    if(e.code() == 401){
                        // A missing Authorization header gives null, which can never pass the
                        // check below, because that check also needs a non-empty current token.
                        val requestToken: String? = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken: String? = SessionCache.userToken
                        // 只有当请求token == 当前token时，才认为401是因为token无效
                        if((requestToken == currentToken) && !currentToken.isNullOrEmpty()){
                            SessionManager.onUnauthorized()
                        }else{
                            // Non-empty tokens appear only as '***'. Null and empty values are
                            // kept, so the report still shows which one was absent.
                            ErrorReporter.report("Exception", mapOf("msg" to "收到旧请求或空请求的401，已忽略", "requestToken" to requestToken?.let { if (it.isEmpty()) it else "***" }, "currentToken" to currentToken?.let { if (it.isEmpty()) it else "***" }, "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrack" to ErrorReporter.stackTrace()))
                        }
                    }
                    val xid = e.response()?.headers()?.get("x-tid")
                    val httpMsg = try {
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = okio.Buffer()
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            // This makes one read of at most 8192 bytes. A content length of 300
                            // asks for 300, 20000 asks for 8192, and an unknown length of -1 also
                            // asks for 8192. A read may return fewer bytes, and any error makes
                            // httpMsg null.
                            source.read(buffer, if (contentLength >= 0) kotlin.math.min(8L * 1024, contentLength) else 8L * 1024)
                            buffer.readUtf8()
                        }
                    } catch (ex: Exception) {
                        null
                    }
                    Pair(xid, httpMsg)
                } else Pair(null, null)
                val exception = ApiException.from(e)
                val errorResp = exception.toResponse()
                ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to (if (e is retrofit2.HttpException) e.code() else ""),
                    "code" to errorResp.code,
                    "msg" to errorResp.msg,
                    "httpMsg" to httpMsg,
                    "type" to exception.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: currentRequestMetaData.xid()),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ), upload = true
            )
            currentRequestMetaData.clear()
            return errorResp
        }
        // A non-zero code is reported as a failure even though nothing was thrown.
        if (resp.code != 0) {
            ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to resp.code,
                "msg" to resp.msg,
                "reason" to resp.reason,
                "data" to resp.data,
                "xid" to currentRequestMetaData.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
            )
            currentRequestMetaData.clear()
        }
        return resp
    }
}

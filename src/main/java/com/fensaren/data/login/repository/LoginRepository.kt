/*
 * Logs users in and out against the login API and turns server response codes into typed failures.
 * Every call goes through apiErrorHandler, which switches to the IO dispatcher, reports non-zero
 * response codes and thrown errors to ErrorReporter with details of the request, and clears
 * RequestTrace after each report. Thrown errors other than coroutine cancellation do not escape;
 * they become an error model built by ApiException, so login and validatePsw return a model and
 * logout can discard it. A 401 whose bearer token matches the current session token triggers
 * SessionManager.onUnauthorized, while other 401s are only reported.
 */
package com.fensaren.data.login.repository

import com.fensaren.project_common.net.SessionManager
import android.content.Context
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.login.exception.LoginIncorrectAccountException
import com.fensaren.data.login.exception.LoginOperationTooFrequentException
import com.fensaren.data.login.exception.LoginUnavailableAccountException
import com.fensaren.data.login.exception.LoginWithStoreNoPosException
import com.fensaren.data.login.exception.LoginWrongCountryException
import com.fensaren.data.login.request.LoginApi
import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.cache.PreferenceStore
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.net.NetSource
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import java.util.Locale
import kotlin.math.min
import kotlin.coroutines.cancellation.CancellationException

/**
 * Holds no state of its own: the session token comes from SessionCache, and the stored user comes
 * from PreferenceStore through context.
 */
class LoginRepository(
    private val loginApi: LoginApi, private val context: Context
) : NetSource {

    /**
     * Returns success only for code 0. Each listed non-zero code maps to its own exception, and
     * any other code, including the codes of error models from apiErrorHandler, becomes
     * CommonApiException.
     */
    suspend fun login(
        username: String,
        password: String,
        device_type: String,
    ): Result<UserInfo> {
        // The password is trimmed, hashed with MD5 and sent as lowercase hex. device_model joins
        // manufacturer and model with one space, so manufacturer "X" and model "Y" give "X Y".
        val params = mutableMapOf(
            "username" to username.trim(),
            "password" to EncryptUtils.encryptMD5ToString(password.trim()).lowercase(Locale.getDefault()),
            "device_model" to DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel(),
        )
        // device_type is sent only when it is non-blank, so an empty or whitespace-only value
        // leaves the key out of the request.
        if (device_type.isNotBlank()) {
            params["device_type"] = device_type
        }

        // Errors are already reported inside apiErrorHandler, so the when below only chooses the
        // result.
        val model = apiErrorHandler { loginApi.login(params) }
        return when (model.code) {
            0 -> {
                // Code 0 relies on data being present in the model.
                Result.success(model.data!!)
            }
            15 -> {
                Result.failure(LoginWrongCountryException())
            }
            15000 -> {
                Result.failure(LoginUnavailableAccountException())
            }
            15001 -> {
                Result.failure(LoginIncorrectAccountException())
            }
            15002 -> {
                Result.failure(LoginOperationTooFrequentException())
            }
            15003 -> {
                Result.failure(LoginWithStoreNoPosException())
            }
            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Logout operation.
     *
     * The result of the request is ignored.
     */
    suspend fun logout() {
        // The token is read from the user JSON saved under "user". An empty string or JSON that
        // fails to parse yields null, and then no request is sent at all.
        val jsonStr = PreferenceStore.getString(context, "user", "")
        val userInfo = if (StringUtils.isEmpty(jsonStr)) null
        else try {
            GsonUtils.fromJson(jsonStr, UserInfo::class.java)
        } catch (e: Exception) {
            null
        }
        // Errors from the logout call are still reported by apiErrorHandler, but the returned
        // model is discarded.
        userInfo?.let { user ->
            apiErrorHandler {
                loginApi.logout(
                    mapOf(
                        "token" to user.token
                    )
                )
            }
        }
    }

    /**
     * Passes params through unchanged. Callers must inspect the returned code themselves, since
     * failures come back as error models rather than exceptions.
     */
    suspend fun validatePsw(params: Map<String, String>): BaseModel<Any> {
        return apiErrorHandler { loginApi.validatePsw(params) }
    }

    /**
     * Runs [call] on the IO dispatcher. A response with a non-zero code is reported; a thrown error is
     * reported as well and turned into the matching error model.
     */
    private suspend fun <T> apiErrorHandler(call: suspend () -> BaseModel<T>): BaseModel<T> {
        return withContext(Dispatchers.IO) {
            try {
                val model = call()
                // The traced request values are read after the call returns, so they describe the
                // request just made. They are used only when the code is non-zero.
                val requestUrl = RequestTrace.current.url()
                val requestMethod = RequestTrace.current.method()
                val requestBody = RequestTrace.current.body()
                if (model.code != 0) {
                    ErrorReporter.report(
                        "apiError",
                        mapOf(
                            "phase" to 2,
                            "code" to model.code,
                            "msg" to model.msg,
                            "reason" to model.reason,
                            "data" to model.data,
                            "xid" to RequestTrace.xid(),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrace" to ErrorReporter.stackTrace()
                        ),
                        upload = true
                    )
                    // Clearing after the report keeps this request's data out of a later report.
                    RequestTrace.clear()
                }
                model
            } catch (e: Throwable) {
                // Cancellation is rethrown so that it still propagates through the coroutine
                // instead of being turned into an error model.
                if (e is CancellationException) throw e
                e.printStackTrace()

                var requestUrl: String? = null
                var requestMethod: String? = null
                var requestBody: String? = null
                if (e is HttpException) {
                    // The raw OkHttp request gives the exact URL, method and body that produced
                    // the HTTP error.
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    if (request != null) {
                        // Writing the body into a buffer serializes it again. Any failure here
                        // just leaves the body out of the report.
                        requestBody = try {
                            val body = request.body
                            if (body != null) {
                                val buffer = Buffer()
                                body.writeTo(buffer)
                                var text = buffer.readString(Charsets.UTF_8)
                                // Keep the reported body to at most 8 KiB
                                if (text.length > 8192) {
                                    text = text.substring(0, 8192) + "...(truncated)"
                                }
                                text
                            } else {
                                null
                            }
                        } catch (ex: Exception) {
                            null
                        }
                    }
                }
                // Fall back to the traced request when the error carries none
                if (requestUrl == null) {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }

                val (xid, httpMsg) = if (e is HttpException) {
                    if (e.code() == 401) {
                        // The header value, with its "Bearer " prefix removed, is compared with
                        // the session token. A missing header gives null, which never equals the
                        // non-null current token.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = SessionCache.userToken
                        // Only a 401 for the current, non-empty token counts; others come from stale requests
                        if (requestToken == currentToken && currentToken.isNotEmpty()) {
                            SessionManager.onUnauthorized()
                        } else {
                            // Only the last four characters of each token are reported, which is
                            // enough to tell tokens apart without sending them whole.
                            ErrorReporter.report(
                                "Exception",
                                mapOf(
                                    "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "requestToken" to requestToken?.takeLast(4),
                                    "currentToken" to currentToken.takeLast(4),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace()
                                )
                            )
                        }
                    }
                    // When present, the x-tid response header replaces RequestTrace.xid in the
                    // report below.
                    val tid = e.response()?.headers()?.get("x-tid")
                    val message = try {
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            // Reads at most 8192 bytes of the error body. A known length of 300
                            // asks for up to 300 bytes, and an unknown length of -1 falls back to
                            // 8192. A single read may return fewer bytes than requested.
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            source.read(buffer, if (contentLength >= 0L) min(8192L, contentLength) else 8192L)
                            buffer.readUtf8()
                        }
                    } catch (ex: Exception) {
                        null
                    }
                    Pair(tid, message)
                } else {
                    Pair(null, null)
                }

                // ApiException.from classifies the throwable, and toResponse builds the model
                // returned in place of a response, so callers see its code rather than the
                // exception.
                val apiException = ApiException.from(e)
                val errorModel: BaseModel<T> = apiException.toResponse()

                // Phase 1 here and phase 2 in the non-zero response branch separate errors thrown
                // during the call from responses that arrived with an error code.
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to if (e is HttpException) e.code() else "",
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: RequestTrace.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                // Cleared after every thrown error, just as after a non-zero response, so the next
                // call starts with an empty trace.
                RequestTrace.clear()
                errorModel
            }
        }
    }

}

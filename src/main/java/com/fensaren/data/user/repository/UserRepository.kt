/*
 * Keeps the current user's data in two places: PreferenceStore on disk under string keys, and the
 * in-memory SessionCache. It also refreshes that user's permissions from the server. saveUser
 * fills both stores, clearUser empties both, and getUser rebuilds a UserInfo from the JSON kept
 * under 'user'. updatePermission reads the stored user and queries userApi for its shop on
 * Dispatchers.IO, using the same failure capture and ErrorReporter phases as the handler classes.
 * It saves the user again only when the result code is 0. userApi is internal and is also called
 * directly by those handler classes.
 */
package com.fensaren.data.user.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.user.model.UserInfo
import com.fensaren.data.user.model.UserPermission
import com.fensaren.data.user.request.UserApi
import com.fensaren.project_common.cache.PreferenceStore
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.NetSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

class UserRepository(
    private val context: Context,
    internal val userApi: UserApi
): NetSource {

    fun getContext(): Context{
        return context
    }

    /**
     * Removes all six keys that saveUser writes, then clears SessionCache. 'last_login_account' is
     * not touched, so getLastLoginAccount still returns it afterwards.
     */
    suspend fun clearUser() {
        PreferenceStore.run {
            removeStringSafely(context, "user")
            removeStringSafely(context, "cur_shop_id")
            removeStringSafely(context, "cur_shop_name")
            removeString(context, "user_id")
            removeString(context, "user_token")
            removeString(context, "user_country")
        }
        // 清除 SessionCache
        SessionCache.clear()
    }

    suspend fun setLastLoginAccount(account: String){
        PreferenceStore.putString(context, "last_login_account", account)
    }

    suspend fun getLastLoginAccount(): String {
        return PreferenceStore.getString(context, "last_login_account", "")
    }

    suspend fun getUserId(): String? {
        return PreferenceStore.getString(context, "user_id", "")
    }

    suspend fun getUser(): UserInfo? {
        // A missing or empty 'user' entry returns null, and so does JSON that Gson fails to parse,
        // so null means there is no usable stored user.
        var jStr = PreferenceStore.getString(context, "user", "")
        return if(StringUtils.isEmpty(jStr)){
            null
        }else{
            try{
                GsonUtils.fromJson<UserInfo>(jStr, UserInfo::class.java)
            }catch (e: Exception){
                null
            }
        }
    }

    /**
     * Token, user id, shop id and shop name go to both stores. The country is only persisted, and
     * a null country is stored as ''. The whole UserInfo is also kept as JSON under 'user' for
     * getUser.
     */
    suspend fun saveUser(userInfo: UserInfo){
        PreferenceStore.putString(context, "user_token", userInfo.token)
        PreferenceStore.putString(context, "user_id", userInfo.user.userId)
        PreferenceStore.putString(context, "cur_shop_id", userInfo.user.shopId)
        PreferenceStore.putString(context, "cur_shop_name", userInfo.user.shopName)
        PreferenceStore.putString(context, "user_country", userInfo.user.country?: "")
        PreferenceStore.putString(context, "user", GsonUtils.toJson(userInfo))
        SessionCache.updateUserToken(userInfo.token)
        SessionCache.updateUserId(userInfo.user.userId)
        SessionCache.updateShopId(userInfo.user.shopId)
        SessionCache.updateShopName(userInfo.user.shopName)
    }

    suspend fun updatePermission() {
        // Returns without making any request when there is no stored user or its user field is
        // null.
        var user = getUser()?:return
        var ui = user.user?:return
        // The network work and its error capture run on Dispatchers.IO. Apart from cancellation,
        // failures come back in result as a BaseModel rather than escaping.
        val result = withContext(Dispatchers.IO) {
            val currentRequestMetaData = RequestTrace.CurrentRequest
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            val resp = try {
                // 网络请求
                val response = userApi.queryPermission(ui.shopId, "mobile")
                // Request details are read from the trace after the call, and they are only used
                // if the code turns out not to be 0.
                requestUrl = currentRequestMetaData.url()
                requestMethod = currentRequestMetaData.method()
                requestBody = currentRequestMetaData.body()
                response
            } catch (e: Throwable) {
                // Rethrown so that cancelling the caller also cancels this request instead of
                // producing an error response.
                if (e is CancellationException) throw e
                e.printStackTrace()
                if (e is retrofit2.HttpException) {
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    // The body is copied into an okio Buffer and decoded as UTF-8. A
                    // 10000-character body is kept as its first 8192 characters plus a truncation
                    // marker, and any write failure leaves it null.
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
                // Non-HTTP failures, and an HttpException without a raw request, fall back to what
                // the trace recorded.
                if (requestUrl == null) {
                    requestUrl = currentRequestMetaData.url()
                    requestMethod = currentRequestMetaData.method()
                    requestBody = currentRequestMetaData.body()
                }

                val (xid, httpMsg) = if (e is retrofit2.HttpException) {
                    if(e.code() == 401){
                        // A missing header gives a null request token, which cannot pass the check
                        // below because that check also needs a non-empty current token.
                        val requestToken: String? = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken: String? = SessionCache.userToken
                        // 只有当请求token == 当前token时，才认为401是因为token无效
                        if((requestToken == currentToken) && !currentToken.isNullOrEmpty()){
                            SessionManager.onUnauthorized()
                        }else{
                            ErrorReporter.report("Exception", mapOf("msg" to "收到旧请求或空请求的401，已忽略", "requestToken" to requestToken?.let { if (it.isEmpty()) it else "***" }, "currentToken" to currentToken?.let { if (it.isEmpty()) it else "***" }, "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrack" to ErrorReporter.stackTrace()))
                        }
                    }
                    val xid = e.response()?.headers()?.get("x-tid")
                    val httpMsg = try {
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = okio.Buffer()
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            // A single read of at most 8192 bytes. Length 300 asks for 300, while
                            // 20000 or an unknown -1 asks for 8192. Errors make httpMsg null.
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
                // The error response becomes result, so the code check below decides whether
                // anything is saved.
                return@withContext errorResp
            }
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
            return@withContext resp
        }
        // Only a code of 0 changes stored data. Any other code leaves the saved permissions as
        // they were.
        if(result.code == 0){
            // Comparing with false sends every null case to the else branch. Null data makes the
            // left side null, which is not false, so, as with an empty items list, the permissions
            // are saved as empty.
            if(result.data?.items?.isNullOrEmpty() == false){
                // The items are copied into a new mutable list. saveUser then rewrites all six
                // stored keys and four SessionCache values from this user, not only the
                // permissions.
                ui = ui.copy(permissions = result.data!!.items.toMutableList())
                user = user.copy(user = ui)
                saveUser(user)
            }else{
                ui = ui.copy(permissions = arrayListOf())
                user = user.copy(user = ui)
                saveUser(user)
            }
        }
    }
}

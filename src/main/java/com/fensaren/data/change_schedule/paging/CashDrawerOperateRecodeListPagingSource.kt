/*
 * Loads pages of cash drawer operate recode items through ChangeScheduleApi for the Paging
 * library, writing the page number and size onto the shared request model before each call. The
 * network call runs on Dispatchers.IO. A thrown error becomes an error BaseModel through
 * ApiException, is logged with the request URL, method and body, and a 401 for the current token
 * goes to SessionManager. A reply with a non-zero code is logged too, and both cases end in
 * LoadResult.Error. Successful pages add to loadedCount, which decides whether a next key exists.
 */
package com.fensaren.data.change_schedule.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.log.ErrorReporter
import app.log.RequestTrace
import com.fensaren.data.change_schedule.ChangeScheduleApi
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeModel
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeRequestModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.NetSource
import com.fensaren.project_common.net.SessionManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException

class CashDrawerOperateRecodeListPagingSource : PagingSource<Int, CashDrawerOperateRecodeModel>(), NetSource {

    /**
     * Must be assigned before the first load, because reading an unassigned lateinit property
     * throws.
     */
    lateinit var api: ChangeScheduleApi
    /**
     * When null, load returns LoadResult.Error without calling the API. When set, the same object
     * is changed on every load, so its page fields hold the last page asked for.
     */
    var request: CashDrawerOperateRecodeRequestModel? = null

    /**
     * A null refresh key makes the refresh call load with no key, which load treats as page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, CashDrawerOperateRecodeModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CashDrawerOperateRecodeModel> {
        return request?.let {
            // Pages start at 1, and the initial load arrives without a key.
            val page = params.key ?: 1
            it.page_num = page
            // page_size is taken from the refresh loadSize and kept for later pages of this source.
            if (params is LoadParams.Refresh) it.page_size = params.loadSize
            // Errors never leave this block: both the catch path and a non-zero reply yield a
            // BaseModel, and the code check after it decides between a page and an error.
            val response: BaseModel<BaseListModel<CashDrawerOperateRecodeModel>> = withContext(Dispatchers.IO) {
                var requestUrl: String? = null
                var requestMethod: String? = null
                val model: BaseModel<BaseListModel<CashDrawerOperateRecodeModel>>
                val requestBody: String?
                try {
                    model = api.cashDrawerOperateRecord(request!!)
                    // URL, method and body are captured right after the call so the phase-2 log
                    // below can include them.
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    e.printStackTrace()
                    var errorRequestBody: String? = null
                    if (e is HttpException) {
                        // For an HTTP error, URL and method come from the request attached to the
                        // raw okhttp response instead of RequestTrace.
                        val failedRequest = e.response()?.raw()?.request
                        requestUrl = failedRequest?.url?.toString()
                        requestMethod = failedRequest?.method
                        if (failedRequest != null) {
                            // The body is written into an okio Buffer and decoded as UTF-8. Only
                            // 8192 characters are kept, so a 10000-character body is logged as its
                            // first 8192 plus a marker. Any failure while writing leaves it null.
                            errorRequestBody = try {
                                failedRequest.body?.let { body ->
                                    val buffer = Buffer()
                                    body.writeTo(buffer)
                                    val text = buffer.readString(Charsets.UTF_8)
                                    // Keep the logged body short
                                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                                }
                            } catch (ex: Exception) {
                                null
                            }
                        }
                    }
                    // Non-HTTP failures, and HTTP ones without a raw request, fall back to
                    // RequestTrace for URL, method and body.
                    if (requestUrl == null) {
                        requestUrl = RequestTrace.current.url()
                        requestMethod = RequestTrace.current.method()
                        errorRequestBody = RequestTrace.current.body()
                    }
                    // Pairs the x-tid header with the start of the error body. For non-HTTP errors
                    // both are null.
                    val (xid, httpMsg) = if (e is HttpException) {
                        if (e.code() == 401) {
                            // The Authorization header is compared against the cached token with
                            // its Bearer prefix removed.
                            val requestToken = e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                            val currentToken = TokenCache.currentToken()
                            // Only a 401 for the token in use ends the session; stale or empty ones are just logged
                            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                                SessionManager.onUnauthorized()
                            } else {
                                ErrorReporter.report(
                                    "Exception",
                                    mapOf(
                                        "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                        "requestToken" to maskToken(requestToken),
                                        "currentToken" to maskToken(currentToken),
                                        "requestUrl" to (requestUrl ?: ""),
                                        "requestMethod" to (requestMethod ?: ""),
                                        "requestBody" to (errorRequestBody ?: ""),
                                        "stackTrack" to ErrorReporter.stackTrace()
                                    )
                                )
                            }
                        }
                        // Logged below as xid, with RequestTrace.xid() used when the header is
                        // missing.
                        val tid = e.response()?.headers()?.get("x-tid")
                        val errorBody = try {
                            e.response()?.errorBody()?.source()?.use { source ->
                                val buffer = Buffer()
                                // A negative content length means unknown, so the read asks for
                                // 8192 bytes. Otherwise it asks for the smaller of 8192 and the
                                // length, for example 300 for a 300-byte body.
                                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                                source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                                buffer.readUtf8()
                            }
                        } catch (ex: Exception) {
                            null
                        }
                        Pair(tid, errorBody)
                    } else {
                        Pair(null, null)
                    }
                    // The error model built here is returned in place of a server reply and passes
                    // through the same code check.
                    val apiException = ApiException.from(e)
                    val errorModel: BaseModel<BaseListModel<CashDrawerOperateRecodeModel>> = apiException.toResponse()
                    // Phase 1 marks a thrown failure and phase 2 a reply with a non-zero code.
                    // Both logs are uploaded.
                    ErrorReporter.report(
                        "apiError",
                        mapOf(
                            "phase" to 1,
                            "exception" to e.javaClass.simpleName,
                            "e.code" to (if (e is HttpException) e.code() else ""),
                            "code" to errorModel.code,
                            "msg" to errorModel.msg,
                            "httpMsg" to httpMsg,
                            "type" to apiException.type.name,
                            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                            "xid" to (xid ?: RequestTrace.xid()),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (errorRequestBody ?: ""),
                            "stackTrace" to ErrorReporter.stackTrace()
                        ),
                        upload = true
                    )
                    // RequestTrace is cleared only after a logged failure. A successful reply
                    // leaves it untouched.
                    RequestTrace.clear()
                    return@withContext errorModel
                }
                // A parsed reply with a non-zero code is logged with its reason and data but still
                // returned, so the check after withContext turns it into an error.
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
                    RequestTrace.clear()
                }
                model
            }
            // Only code 0 counts as success.
            if (response.code == 0) {
                // With total 45 and 20 items per page, loadedCount is 40 after page 2, which is
                // below 45, so nextKey is 3. After page 3 it reaches 45, so nextKey is null.
                loadedCount += response.data?.items?.size ?: 0
                // prevKey is null on page 1 and one less than the page number otherwise.
                LoadResult.Page(
                    data = response.data?.items ?: listOf(),
                    prevKey = page.takeIf { it != 1 }?.minus(1),
                    nextKey = page.takeIf { (response.data?.total ?: 0) > loadedCount }?.plus(1)
                )
            } else {
                // The server code and message are not passed into CommonApiException and reach
                // only the logs.
                LoadResult.Error(CommonApiException())
            }
        } ?: LoadResult.Error(CommonApiException())
    }

    // Only a short prefix of a token goes into the logs
    private fun maskToken(token: CharSequence?): String? = token?.let { it.take(6).toString() + "***" }

    /**
     * Sum of items from every successful load on this instance, used here only to decide nextKey.
     * Nothing in this class resets it.
     */
    var loadedCount: Int = 0
}

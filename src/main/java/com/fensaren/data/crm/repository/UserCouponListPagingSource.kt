/*
 * Loads pages of user coupons for the Paging library by calling api.getUserCouponList with
 * queryParams and turning the reply into a Page or an Error result. Callers must set api,
 * queryParams and itemsPerPage before the first load, because load writes page_num and page_size
 * into the shared map and divides by itemsPerPage. When the call throws, the code gathers the
 * request's URL, method and body from the HTTP exception or from RequestTrace. It handles a 401 by
 * comparing tokens, reports the failure through ErrorReporter, and converts it with ApiException
 * into a response that carries a code. A nonzero code from either path ends as LoadResult.Error.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.data.crm.request.CRMApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.NetSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

class UserCouponListPagingSource : PagingSource<Int, UserCouponListModel>(), NetSource {

    /**
     * Must be assigned before load runs, since reading an unset lateinit property throws.
     */
    lateinit var api: CRMApi

    /**
     * Each load overwrites page_num and page_size in this map, so the map keeps the last requested
     * page's values between calls.
     */
    lateinit var queryParams: MutableMap<String, Any>

    /**
     * 一页请求多少条数据
     */
    var itemsPerPage: Int = 0

    /**
     * Returning null makes a refresh start again at key 1, because load treats a null key as the
     * first page.
     */
    override fun getRefreshKey(state: PagingState<Int, UserCouponListModel>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, UserCouponListModel> {
        val pageKey = params.key ?: 1
        queryParams["page_num"] = pageKey
        // page_size takes loadSize, which the Paging library may set larger than itemsPerPage, for
        // example on the initial load.
        queryParams["page_size"] = params.loadSize
        val data = withContext(Dispatchers.IO) {
            // These are declared outside try so the catch block can read them, but they are set
            // only after the API call returns, so they are still null in the catch when
            // getUserCouponList throws.
            var requestUrl: String? = null
            var requestMethod: String? = null
            val result: BaseModel<BaseListModel<UserCouponListModel>>
            val requestBody: String?
            try {
                result = api.getUserCouponList(queryParams)
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                requestBody = RequestTrace.current.body()
            } catch (e: Throwable) {
                // Rethrowing cancellation lets coroutine cancellation propagate instead of being
                // reported as an API error.
                if (e is CancellationException) throw e
                e.printStackTrace()
                // HttpException 时从原始请求中取 URL/Method/Body
                var fallbackUrl = requestUrl
                var fallbackMethod = requestMethod
                var fallbackBody: String? = null
                if (e is HttpException) {
                    val rawReq =
                        e.response()?.raw()?.request
                    fallbackUrl = rawReq?.url?.toString()
                    fallbackMethod = rawReq?.method
                    // The request body is copied into a buffer and cut to 8192 characters so the
                    // report stays bounded. If writeTo fails, the result is null rather than an
                    // exception that would hide the original error.
                    fallbackBody = try {
                        rawReq?.body?.let { body ->
                            val buffer = Buffer()
                            body.writeTo(buffer)
                            val string = buffer.readString(Charsets.UTF_8)
                            if (string.length > 8192) string.substring(0, 8192) + "...(truncated)" else string
                        }
                    } catch (ex: Exception) {
                        null
                    }
                }
                // 取不到 URL 时整体回退到 RequestTrace
                if (fallbackUrl == null) {
                    fallbackUrl = RequestTrace.current.url()
                    fallbackMethod = RequestTrace.current.method()
                    fallbackBody = RequestTrace.current.body()
                }

                // 收到旧请求或者空请求的401直接忽略
                if (e is HttpException && e.code() == 401) {
                    // The token is read from the Authorization header of the request that got the
                    // 401, with the Bearer prefix removed, and compared with
                    // SessionCache.userToken. A null or stale token only leads to a report below.
                    val responseToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = SessionCache.userToken
                    if (responseToken == currentToken && currentToken.isNotEmpty()) {
                        // 401请求的token和当前token相等且不为空
                        SessionManager.onUnauthorized()
                    } else {
                        // Both tokens pass through maskToken before they are logged.
                        ErrorReporter.report(
                            "Exception", mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to maskToken(responseToken),
                                "currentToken" to maskToken(currentToken),
                                "requestUrl" to fallbackUrl.orEmpty(),
                                "requestMethod" to fallbackMethod.orEmpty(),
                                "requestBody" to fallbackBody.orEmpty(),
                                "stackTrack" to ErrorReporter.stackTrace()
                            )
                        )
                    }
                }
                val httpResponse = (e as? HttpException)?.response()
                // 读取响应头中的 x-tid
                val xTidFromResponse = httpResponse?.headers()?.get("x-tid")
                val errorBody =
                    if (e is HttpException) {
                        try {
                            e.response()?.errorBody()?.source()?.use { source ->
                                val buffered = Buffer()
                                // The read asks for at most 8192 bytes. A contentLength of 300
                                // requests 300 bytes, and an unknown length of -1 still requests
                                // 8192.
                                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                                source.read(
                                    buffered,
                                    if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L
                                )
                                buffered.readUtf8()
                            }
                        } catch (ex: Exception) {
                            null
                        }
                    } else null
                // The code of the converted response decides the final outcome, since it is
                // returned from withContext and checked after the block.
                val apiException = ApiException.from(e)
                val errResponse = apiException.toResponse()
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to if (e is HttpException) e.code() else "",
                        "code" to errResponse.code,
                        "msg" to errResponse.msg,
                        "httpMsg" to errorBody,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        // 优先用响应头中的 xid，没有则取 RequestTrace 的
                        "xid" to (xTidFromResponse ?: RequestTrace.xid()),
                        "requestUrl" to fallbackUrl.orEmpty(),
                        "requestMethod" to fallbackMethod.orEmpty(),
                        "requestBody" to fallbackBody.orEmpty(),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                // Trace data is cleared after reporting so the next request does not reuse it.
                RequestTrace.clear()
                return@withContext errResponse
            }
            // The HTTP call succeeded but the body carries a nonzero business code. That case is
            // reported as phase 2 with the trace values captured after the call.
            if (result.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to RequestTrace.xid(),
                        "requestUrl" to requestUrl.orEmpty(),
                        "requestMethod" to requestMethod.orEmpty(),
                        "requestBody" to requestBody.orEmpty(),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                RequestTrace.clear()
            }
            result
        }

        // prevKey is null on page 1. nextKey skips the pages that a larger load already covered:
        // with loadSize 60, itemsPerPage 20 and pageKey 1, nextKey is 60/20+1 = 4. An empty page
        // sets nextKey to null, which ends paging.
        return if (data.code == 0) {
            val items = data.data?.items.orEmpty()
            LoadResult.Page(
                data = items,
                prevKey = if (pageKey != 1) pageKey - 1 else null,
                nextKey = if (items.isNotEmpty()) params.loadSize / itemsPerPage + pageKey else null
            )
        } else {
            // The error carries no message; the details have already been reported above.
            LoadResult.Error(Exception())
        }
    }

    /** 日志中只保留 token 的首尾几位 */
    private fun maskToken(token: String?): String? =
        token?.let { if (it.length <= 8) "*".repeat(it.length) else it.take(4) + "***" + it.takeLast(4) }

    companion object
}

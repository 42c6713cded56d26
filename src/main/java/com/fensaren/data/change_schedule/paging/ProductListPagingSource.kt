/*
 * Loads pages of product SKU statistics for one shift as a Paging 3 source, calling the
 * dishes-statistics endpoint on the IO dispatcher with the page number as the key. The caller must
 * set request and assign api before loading, because load reads both. Any failure other than
 * cancellation is reported and turned into a response model inside the network block, so one code
 * check after it decides between an error and a page. A running count of loaded items, kept across
 * loads, is compared with the server total to decide whether a next page exists.
 */
package com.fensaren.data.change_schedule.paging

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.change_schedule.ChangeScheduleApi
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.NetSource
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class ProductListPagingSource : PagingSource<Int, ProductSkuModel>() , NetSource  {

    /**
     * When this is null, load returns an error without calling the API. A null or empty shiftId
     * also returns an error. Otherwise its shopId, shiftId, status and pageSize fill the query
     * map.
     */
    var request: DishesStatisticsRequestModel? = null
    /**
     * Grows by each page's item count and is not reset in this class. For example, with pageSize
     * 20 and total 45, pages 1, 2 and 3 bring it to 20, 40 and 45, giving next keys 2, 3 and null.
     */
    private var loadedCount = 0

    /**
     * A null refresh key makes a refresh load with no key, which load treats as page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, ProductSkuModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ProductSkuModel> {
        request?.let {
            val shiftId = it.shiftId
            if (shiftId.isNullOrEmpty())
                return LoadResult.Error(CommonApiException())
            val page = params.key?:1
            val response: BaseModel<BaseListModel<ProductSkuModel>> =
                withContext(Dispatchers.IO) net@{
                    var errorUrl: String? = null
                    var errorMethod: String? = null
                    try {
                        val model = api.dishesStatistics(
                            mapOf(
                                "shop_id" to it.shopId,
                                "shift_id" to it.shiftId,
                                "status" to it.status,
                                "page_num" to page,
                                "page_size" to it.pageSize
                            )
                        )
                        // The trace is read after the call returns so a business error can be
                        // reported with the request that caused it.
                        errorUrl = RequestTrace.CurrentRequest.url()
                        errorMethod = RequestTrace.CurrentRequest.method()
                        val traceBody = RequestTrace.CurrentRequest.body()
                        // A nonzero code means the server answered but reported a failure. The
                        // model is still returned, so the check after withContext turns it into
                        // LoadResult.Error.
                        if (model.code != 0) {
                            ErrorReporter.report(
                                tag = "apiError",
                                mapOf(
                                    "phase" to 2,
                                    "code" to model.code,
                                    "msg" to model.msg,
                                    "reason" to model.reason,
                                    "data" to model.data,
                                    "xid" to RequestTrace.CurrentRequest.xid(),
                                    "requestUrl" to errorUrl.orEmpty(),
                                    "requestMethod" to errorMethod.orEmpty(),
                                    "requestBody" to traceBody.orEmpty(),
                                    "stackTrace" to ErrorReporter.stackTrace()
                                ),
                                upload = true
                            )
                            RequestTrace.CurrentRequest.clear()
                        }
                        return@net model
                    } catch (e: Throwable) {
                        // Cancellation is rethrown so that Paging can cancel the load; without
                        // this it would become an error model.
                        if (e is CancellationException) throw e
                        e.printStackTrace()
                        val isHttpExc = e is HttpException
                        var errorBody: String? = null
                        if (isHttpExc) {
                            // For HTTP errors, the request details come from the OkHttp request
                            // attached to the raw response.
                            val request = (e as HttpException).response()?.raw()?.request
                            errorUrl = request?.url?.toString()
                            errorMethod = request?.method
                            // Copies the request body into a buffer and cuts it to 8192 characters
                            // plus a truncation marker. Any read failure leaves the body null.
                            errorBody = try { request?.body?.let { b -> okio.Buffer().also { b.writeTo(it) }.readString(Charsets.UTF_8).let { s -> if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s } } } catch (_: Exception) { null }
                        }
                        // 未取到请求信息时，使用 RequestTrace 中保存的请求信息
                        if (errorUrl == null) {
                            errorUrl = RequestTrace.CurrentRequest.url()
                            errorMethod = RequestTrace.CurrentRequest.method()
                            errorBody = RequestTrace.CurrentRequest.body()
                        }

                        // xid comes from the x-tid response header, and httpMsg comes from the
                        // error body. Both stay null when the error is not an HttpException.
                        val (xid, httpMsg) = if (isHttpExc) {
                            e as HttpException
                            val errXid = e.response()?.headers()?.get("x-tid")
                            if (e.code() == 401) {
                                // The request token has its Bearer prefix stripped so it can be
                                // compared with the cached user token.
                                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                val currentToken = SessionCache.userToken
                                // 请求没带token 或者 请求携带不是当前token 的，说明是旧token返回的，忽略掉，仅仅记录日志
                                if (requestToken != currentToken || currentToken.isNullOrEmpty()) {
                                    // Tokens are logged only as three asterisks plus their last
                                    // four characters.
                                    ErrorReporter.report(
                                        tag = "Exception",
                                        mapOf(
                                            "msg" to "收到旧请求或空请求的401，已忽略",
                                            "requestToken" to requestToken?.let { t -> "***" + t.takeLast(4) },
                                            "currentToken" to currentToken?.let { t -> "***" + t.takeLast(4) },
                                            "requestUrl" to errorUrl.orEmpty(),
                                            "requestMethod" to errorMethod.orEmpty(),
                                            "requestBody" to errorBody.orEmpty(),
                                            "stackTrack" to ErrorReporter.stackTrace()
                                        )
                                    )
                                } else {
                                    // 当前token的401，通知无效
                                    SessionManager.onUnauthorized()
                                }
                            }
                            val errHttpMsg = try {
                                e.response()?.errorBody()?.source()?.use { source ->
                                    val buffer = okio.Buffer()
                                    // An unknown length, reported as -1, falls back to reading
                                    // 8192 bytes. A length of 300 reads at most 300 bytes, and
                                    // anything longer is capped at 8192.
                                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                                    source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                                    buffer.readUtf8()
                                }
                            } catch (_: Exception) {
                                null
                            }
                            Pair(errXid, errHttpMsg)
                        } else Pair(null, null)

                        // Every thrown failure other than cancellation becomes a response model
                        // here, so the code check after withContext sees network errors too.
                        val err = ApiException.from(e)
                        // The model built from the exception is returned like a server response,
                        // so the check after withContext handles network errors too.
                        val model = err.toResponse()
                        ErrorReporter.report(
                            tag = "apiError",
                            mapOf(
                                "phase" to 1,
                                "exception" to e.javaClass.simpleName,
                                "e.code" to if (isHttpExc) (e as HttpException).code() else "",
                                "code" to model.code,
                                "msg" to model.msg,
                                "httpMsg" to httpMsg,
                                "type" to err.type.name,
                                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                                "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
                                "requestUrl" to errorUrl.orEmpty(),
                                "requestMethod" to errorMethod.orEmpty(),
                                "requestBody" to errorBody.orEmpty(),
                                "stackTrace" to ErrorReporter.stackTrace()
                            ),
                            upload = true
                        )
                        // Clearing the trace after reporting keeps the next request's report from
                        // reusing this request's details.
                        RequestTrace.CurrentRequest.clear()
                        return@net model
                    }
                }
            if (response.code != 0)
                return LoadResult.Error(CommonApiException())
            // Missing data yields an empty page rather than an error.
            val orderList = response.data?.items ?: listOf()
            loadedCount+=orderList.size
            // nextKey becomes null once loadedCount reaches the total. A missing total counts as
            // 0, so the first page then ends paging.
            return LoadResult.Page(
                data = orderList,
                prevKey = if (page == 1) {
                    // setting up the "prev" portion of the pagination scheme
                    null
                } else {
                    // Every page after the first points back to the previous page number.
                    page - 1
                },
                nextKey = if (loadedCount >= (response.data?.total?:0)) {
                    // No more pages to load
                    null
                } else {
                    page + 1
                }
            )
        }
        // This line is reached only when request is null.
        return LoadResult.Error(CommonApiException())

    }

    /**
     * This must be assigned before load. An unassigned access throws inside the try block, so it
     * is caught and reported like a network error.
     */
    lateinit var api: ChangeScheduleApi

}

/*
 * Loads stock list pages for Paging 3 by calling the inventory API on the IO dispatcher with a
 * shared params map, and turns each reply into a page or an error result. A thrown failure is
 * caught, its URL, method and body are gathered from the HTTP exception or from RequestTrace, and
 * an apiError log is written; a reply with a nonzero code is logged too. A 401 logs the user out
 * only when it answers the current token. api, params, pageSize and onPage must be set before the
 * first load.
 */
package com.fensaren.data.inventory.paging_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.inventory.model.InventoryListModel
import com.fensaren.data.inventory.request.InventoryApi
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.NetSource
import com.fensaren.project_common.net.SessionManager
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CancellationException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

/**
 * 库存列表的分页数据源，请求失败时上报接口错误日志。
 */
class StockListPagingSource : PagingSource<Int, InventoryListModel>(), NetSource {
    lateinit var api: InventoryApi
    /**
     * Changed in place on every load, so the caller's map keeps the last page_num and page_size.
     */
    lateinit var params: MutableMap<String, Any?>
    /**
     * Divisor for the next key, so it must be nonzero before a page succeeds.
     */
    var pageSize = 0
    lateinit var onPage: (BaseListModel<InventoryListModel>) -> Unit
    /**
     * Sums items over all successful loads of this instance and is compared with the server total
     * to stop paging.
     */
    var loadedCount = 0

    /**
     * With no refresh key, a refresh reloads from page 1, because load treats a null key as 1.
     */
    override fun getRefreshKey(state: PagingState<Int, InventoryListModel>): Int? = null

    override suspend fun load(loadParams: LoadParams<Int>): LoadResult<Int, InventoryListModel> {
        val pageKey = loadParams.key ?: 1

        params["page_num"] = pageKey
        // Paging may ask for more than pageSize, often on the first load, so the request follows
        // loadSize.
        params["page_size"] = loadParams.loadSize

        // 请求接口，失败或返回错误码时记录错误日志
        val model: BaseModel<BaseListModel<InventoryListModel>> = withContext(Dispatchers.IO) {
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            val resp = try {
                val result = api.getStockList(params)
                // The trace is read right after the call, so it describes this request.
                requestUrl = RequestTrace.url()
                requestMethod = RequestTrace.method()
                requestBody = RequestTrace.body()
                result
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                t.printStackTrace()
                var xid: String? = null
                var httpMsg: String? = null

                // For an HTTP error the URL, method and body come from the failed request itself,
                // and a body over 8192 characters is cut to that length with a marker.
                if (t is HttpException) {
                    val req = t.response()?.raw()?.request
                    requestUrl = req?.url?.toString()
                    requestMethod = req?.method
                    requestBody = try {
                        req?.body?.let { body ->
                            Buffer().apply { body.writeTo(this) }.readString(Charsets.UTF_8)
                                .let { if (it.length > 8 * 1024) it.substring(0, 8 * 1024) + "...(truncated)" else it }
                        }
                    } catch (e: Exception) { null }
                }

                // 回退到当前请求链路的记录
                if (requestUrl == null) {
                    val trace = RequestTrace
                    requestUrl = trace.url()
                    requestMethod = trace.method()
                    requestBody = trace.body()
                }

                if (t is HttpException && t.code() == 401) {
                    val requestToken = t.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenCache.currentToken()

                    // A 401 whose sent token differs from the cached one, or that comes when no
                    // token is cached, only logs the last four characters of each token and does
                    // not log the user out.
                    if (requestToken != currentToken || currentToken.isNullOrEmpty()) {
                        ErrorReporter.report(
                            tag = "Exception",
                            mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                                "currentToken" to ("***" + currentToken.takeLast(4)),
                                "requestUrl" to (requestUrl ?: ""),
                                "requestMethod" to (requestMethod ?: ""),
                                "requestBody" to (requestBody ?: ""),
                                "stackTrack" to ErrorReporter.stackTrace()
                            )
                        )
                    } else {
                        SessionManager.onUnauthorized()
                    }
                }

                if (t is HttpException) {
                    xid = t.response()?.headers()?.get("x-tid")
                    httpMsg = try {
                        t.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            val contentLength = t.response()?.errorBody()?.contentLength() ?: 0L
                            // Reads at most 8192 bytes of the error body: a length of 500 reads
                            // 500, and an unknown length of -1 reads 8192.
                            source.read(buffer, if (contentLength >= 0L) min(8 * 1024L, contentLength) else 8 * 1024L)
                            buffer.readUtf8()
                        }
                    } catch (e: Exception) { null }
                }

                val apiEx = ApiException.from(t)
                // The failure becomes a response model with an error code, so the code after the
                // block handles it like a server error.
                val errorResp: BaseModel<BaseListModel<InventoryListModel>> = apiEx.toResponse()

                ErrorReporter.report(
                    tag = "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to t::class.java.simpleName,
                        "e.code" to (if (t is HttpException) t.code() else ""),
                        "code" to errorResp.code,
                        "msg" to errorResp.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiEx.type.name,
                        "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: RequestTrace.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                RequestTrace.current.clear()
                return@withContext errorResp
            }
            // A reply that arrived but carries a nonzero code is logged as phase 2 and still
            // returned, so the code below turns it into an error.
            if (resp.code != 0) {
                ErrorReporter.report(
                    tag = "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to resp.code,
                        "msg" to resp.msg,
                        "reason" to resp.reason,
                        "data" to resp.data,
                        "xid" to RequestTrace.xid(),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                RequestTrace.current.clear()
            }
            resp
        }

        if (model.code == 0) {
            val page = model.data
            page?.let { onPage(it) }
            val items = page?.items ?: emptyList()
            loadedCount += items.size

            // For example, with pageSize 20, a first load of 60 from key 1 gives next key 4.
            // Paging ends once loadedCount reaches the total, or at once if the page or its total
            // is null.
            return LoadResult.Page(
                data = items,
                prevKey = if (pageKey == 1) null else pageKey - 1,
                nextKey = if (loadedCount >= (page?.total ?: 0)) null else pageKey + loadParams.loadSize / pageSize
            )
        } else {
            // Any nonzero code, from the server or from a caught failure, ends in a bare
            // exception, because the details were already logged above.
            return LoadResult.Error(Exception())
        }
    }
}

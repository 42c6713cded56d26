/*
 * Loads a whole table list in one paging load: it requests page after page through TableApi until
 * a page is empty or has a non-zero code, drops the entry matching tableId, then regroups the rest
 * under header rows in groupFilters order. Request failures are reported through ErrorReporter
 * with URL, method, body and trace id, and a 401 sent with the current token calls
 * SessionManager.onUnauthorized. The caller's queryParams and groupFilters are both written to.
 * Because the returned page has no keys, Paging never asks for more.
 */
package com.fensaren.data.table.data_source

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.model.TableListModel
import com.fensaren.data.table.request.TableApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.NetSource
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * queryParams is written on every load, so a map shared with other code keeps page_num, page_size
 * and is_group_sort afterwards.
 */
class TableGroupListPagingSource(
    private val tableApi: TableApi,
    private val tableId: String?,
    private val queryParams: MutableMap<String, Any?>,
    private val groupFilters: MutableList<TableFilterGroupListItemModel>,
    private val itemComparator: Comparator<TableListItemModel>,
) : PagingSource<Int, TableListItemModel>(), NetSource {

    /**
     * Returning null makes a refresh call load with a null key, which load turns into page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, TableListItemModel>): Int? {
        return null
    }

    /**
     * With filters, only items whose group_id matches a filter survive. Example: filters A, B, C
     * and items a1, a2 in A and c1 in C give headerA, a1, a2, headerC, c1, and B is removed from
     * groupFilters.
     */
    private fun insertGroupHeaders(src: List<TableListItemModel>?): MutableList<TableListItemModel> {
        val dstList = mutableListOf<TableListItemModel>()
        // Without filters the items are copied in server order, unsorted and with no headers.
        if (groupFilters.isEmpty()) {
            src?.let { dstList.addAll(it) }
            return dstList
        }
        // Empty groups are collected here and removed after the loop, since removing from
        // groupFilters while iterating it would throw ConcurrentModificationException.
        val removeGroupFilters = mutableListOf<TableFilterGroupListItemModel>()
        for (groupFilterItem in groupFilters) {
            val tempGroupFilterItem = src?.filter {
                it.group_id == groupFilterItem.group_id
            }?.toMutableList()
            if (tempGroupFilterItem.isNullOrEmpty()) {
                removeGroupFilters.add(groupFilterItem)
            } else {
                val groupHeader = TableListItemModel()
                // type 1, the filter's name and its group_id are the only fields set on this
                // header row.
                groupHeader.type = 1
                groupHeader.group_name = groupFilterItem.name
                groupHeader.group_id = groupFilterItem.group_id
                dstList.add(groupHeader)
                // Sorting is per group, so the comparator orders items only within one header,
                // while group order follows groupFilters.
                tempGroupFilterItem.sortWith(itemComparator)
                dstList.addAll(tempGroupFilterItem)
            }
        }
        groupFilters.removeAll(removeGroupFilters)
        return dstList
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TableListItemModel> {
        var loadSuc = true
        val results = mutableListOf<TableListItemModel>()
        // A null key, as on first load or refresh, starts at page 1.
        var currentPage = params.key ?: 1
        queryParams["page_num"] = currentPage
        queryParams["page_size"] = params.loadSize
        queryParams["is_group_sort"] = true

        // Reports a thrown request failure and returns the BaseModel built by ApiException.
        // Request details come from the HttpException's raw request, or from RequestTrace when
        // that is absent.
        fun reportApiError(e: Throwable): BaseModel<TableListModel> {
            e.printStackTrace()

            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null

            if (e is HttpException) {
                val request = e.response()?.raw()?.request
                requestUrl = request?.url?.toString()
                requestMethod = request?.method
                try {
                    request?.body?.let { body ->
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        val raw = buffer.readString(Charsets.UTF_8)
                        // Bodies over 8192 characters are cut, so 10000 characters become the
                        // first 8192 plus the marker. Read failures leave requestBody null.
                        requestBody = if (raw.length > 8192) {
                            raw.substring(0, 8192) + "...(truncated)"
                        } else {
                            raw
                        }
                    }
                } catch (_: Exception) {
                }
            }
            if (requestUrl == null) {
                val trace = RequestTrace.CurrentRequest
                requestUrl = trace.url()
                requestMethod = trace.method()
                requestBody = trace.body()
            }

            var xid: String? = null
            var httpErrorMsg: String? = null
            if (e is HttpException) {
                if (e.code() == 401) {
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    val currentToken = SessionCache.userToken
                    // A 401 ends the session only when it was sent with the current, non-empty
                    // token. A 401 for a request made with an older token is just reported, with
                    // both tokens masked to their last four characters.
                    if (requestToken != currentToken || currentToken.isEmpty()) {
                        ErrorReporter.report(
                            "Exception",
                            mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                                "currentToken" to "***" + currentToken.takeLast(4),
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
                xid = e.response()?.headers()?.get("x-tid")
                try {
                    val rawSource = e.response()?.errorBody()?.let { body ->
                        body.source().use { src ->
                            val buffer = Buffer()
                            val limit = 8192L
                            val contentLength = body.contentLength()
                            // contentLength is -1 when unknown, so up to 8192 bytes are read in
                            // that case. A 300-byte body reads 300.
                            val toRead = if (contentLength < 0) limit else minOf(limit, contentLength)
                            src.read(buffer, toRead)
                            buffer.readUtf8()
                        }
                    }
                    httpErrorMsg = rawSource
                } catch (_: Exception) {
                }
            }
            // Non-HTTP failures, or responses without x-tid, take the trace id from RequestTrace.
            if (xid == null) {
                xid = RequestTrace.CurrentRequest.xid()
            }

            val apiException = ApiException.from(e)
            val resp = apiException.toResponse()
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to (if (e is HttpException) e.code() else ""),
                    "code" to resp.code,
                    "msg" to resp.msg,
                    "httpMsg" to httpErrorMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to xid,
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // The trace is cleared so its data is not attached to a later report.
            RequestTrace.CurrentRequest.clear()
            return resp
        }

        // Runs the request on Dispatchers.IO and reads RequestTrace right after the call returns,
        // for use in the phase 2 report.
        suspend fun requestTableList(): BaseModel<TableListModel> {
            return withContext(Dispatchers.IO) {
                val trace = RequestTrace.CurrentRequest
                val result: BaseModel<TableListModel>
                val requestUrl: String?
                val requestMethod: String?
                val requestBody: String?
                try {
                    result = tableApi.getTableList(queryParams)
                    requestUrl = trace.url()
                    requestMethod = trace.method()
                    requestBody = trace.body()
                } catch (e: Throwable) {
                    // Cancellation is rethrown so the paging coroutine stops instead of reporting
                    // it as an API error.
                    if (e is CancellationException) throw e
                    return@withContext reportApiError(e)
                }
                // A response that arrives with a non-zero code is reported as phase 2 and still
                // returned, so the loop treats it as a failure.
                if (result.code != 0) {
                    ErrorReporter.report(
                        "apiError",
                        mapOf(
                            "phase" to 2,
                            "code" to result.code,
                            "msg" to result.msg,
                            "reason" to result.reason,
                            "data" to result.data,
                            "xid" to trace.xid(),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrace" to ErrorReporter.stackTrace()
                        ),
                        upload = true
                    )
                    trace.clear()
                }
                result
            }
        }

        // Keeps requesting the following pages until an empty page or an error
        while (true) {
            val result = requestTableList()
            if (result.code == 0) {
                val resultList = result.data?.items
                var noMorePages = false
                if (resultList.isNullOrEmpty()) {
                    noMorePages = true
                } else {
                    // The entry whose table_id equals tableId is left out. With a null tableId,
                    // items with a null table_id are left out.
                    results.addAll(resultList.filter {
                        it.table_id != tableId
                    })
                }
                // The page number advances even after the empty last page, so queryParams ends up
                // holding one past it.
                currentPage++
                queryParams["page_num"] = currentPage
                if (noMorePages) {
                    break
                }
            } else {
                // One failed page discards every page already collected in results.
                loadSuc = false
                break
            }
        }

        return if (loadSuc) {
            // Null prev and next keys end paging, so the whole grouped list arrives in this one
            // page.
            LoadResult.Page(insertGroupHeaders(results), null, null)
        } else {
            LoadResult.Error(Exception())
        }
    }

    companion object
}

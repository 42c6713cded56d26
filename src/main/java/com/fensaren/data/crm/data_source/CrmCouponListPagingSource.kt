/*
 * Pages the CRM coupon list through CRMApi.getCouponList, using a string anchor as the page key:
 * the first load uses "1", and each later key is the anchor_id from the response, until it is
 * blank or "0". Every load writes anchor_id into the queryParams map that the caller passes in, so
 * the caller's own map changes. The request runs on Dispatchers.IO. A response with a non-zero
 * code and a thrown failure are both reported to ErrorReporter along with the request URL, method
 * and body, taken from the HttpException or from RequestTrace. A 401 sent with the current token
 * triggers SessionManager.onUnauthorized, and any non-zero code becomes LoadResult.Error.
 */
package com.fensaren.data.crm.data_source

import com.fensaren.project_common.net.SessionManager
import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.fensaren.data.crm.model.CouponListItemModel
import com.fensaren.data.crm.model.CouponListModel
import com.fensaren.data.crm.request.CRMApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.net.NetSource

import app.log.ErrorReporter
import app.log.RequestTrace
import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.withContext

import okio.Buffer

import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 优惠券列表分页
 */
class CrmCouponListPagingSource(
    private val crmApi: CRMApi,
    private val queryParams: MutableMap<String, Any>
) : PagingSource<String, CouponListItemModel>(), NetSource {

    /**
     * Paging calls load with a null key on refresh, so a refresh always starts again from anchor
     * "1" and not near the item that was on screen.
     */
    override fun getRefreshKey(state: PagingState<String, CouponListItemModel>): String? {
        return null
    }

    override suspend fun load(params: PagingSource.LoadParams<String>): PagingSource.LoadResult<String, CouponListItemModel> {
        val anchor_id: String
        // The key is null only on the first load or a refresh, and both of those start at anchor
        // "1".
        if (params.key == null) {
            anchor_id = "1"
        } else {
            anchor_id = params.key as String
        }

        // The map is shared across loads, so each load overwrites the anchor that the previous
        // load wrote.
        queryParams["anchor_id"] = anchor_id

        val model: BaseModel<CouponListModel> = withContext(Dispatchers.IO) {
            var requestUrl: String? = null
            var requestMethod: String? = null
            try {
                val result = crmApi.getCouponList(queryParams)
                // The trace is read only after the call returns, and it feeds the report below
                // when the code is non-zero.
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                val requestBody = RequestTrace.current.body()
                // 业务错误：上报后清除当前请求记录
                if (result.code != 0) {
                    // Phase 2 marks a response that arrived with a business error code; the catch
                    // block reports phase 1 for a thrown failure.
                    ErrorReporter.report(
                        "apiError",
                        mapOf(
                            "phase" to 2,
                            "code" to result.code,
                            "msg" to result.msg,
                            "reason" to result.reason,
                            "data" to result.data,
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
                // The model is returned even when its code is non-zero; the check at the end of
                // load turns it into LoadResult.Error.
                result
            } catch (e: Throwable) {
                // Cancellation is rethrown so that a cancelled load stops the coroutine instead of
                // being reported and turned into an error page.
                if (e is CancellationException) throw e
                e.printStackTrace()
                var requestBody: String? = null
                if (e is HttpException) {
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    if (request != null) {
                        requestBody = try {
                            val body = request.body
                            if (body != null) {
                                val buffer = Buffer()
                                // writeTo can throw, for example on a body that can only be
                                // written once, and the catch then leaves requestBody null.
                                body.writeTo(buffer)
                                var text = buffer.readString(Charsets.UTF_8)
                                // 请求体过长时截断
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
                // Non-HTTP failures, such as I/O or parse errors, leave requestUrl null, so all
                // three values come from RequestTrace instead.
                if (requestUrl == null) {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }

                val (xTid, httpMsg) = if (e is HttpException) {
                    if (e.code() == 401) {
                        // The Bearer prefix is removed so the header value can be compared with
                        // SessionCache.userToken. A missing header gives null, which never equals
                        // the current token.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = SessionCache.userToken
                        // 仅当前令牌的401才视为登录失效
                        if (requestToken == currentToken && currentToken.isNotEmpty()) {
                            SessionManager.onUnauthorized()
                        } else {
                            // A 401 sent with an older or empty token, for example from a request
                            // made before a fresh login, is only reported and the session is kept.
                            // Only the last six characters of each token are sent.
                            ErrorReporter.report(
                                "Exception",
                                mapOf(
                                    "msg" to "收到旧请求或空请求的401，已忽略",
                                    "requestToken" to requestToken?.takeLast(6),
                                    "currentToken" to currentToken.takeLast(6),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace()
                                )
                            )
                        }
                    }
                    // The x-tid response header, when present, is reported as xid in place of
                    // RequestTrace.xid().
                    val tid = e.response()?.headers()?.get("x-tid")
                    val errorText = try {
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            // The byte limit is min(8192, length), so a 300-byte error body reads
                            // 300 bytes and a 20,000-byte body reads 8192. An unknown length of -1
                            // also reads up to 8192.
                            source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                            buffer.readUtf8()
                        }
                    } catch (ex: Exception) {
                        null
                    }
                    Pair(tid, errorText)
                } else {
                    Pair(null, null)
                }

                // The throwable is converted into the same BaseModel type as a successful call, so
                // both paths end in the single code check below.
                val exception = ApiException.from(e)
                val errorModel: BaseModel<CouponListModel> = exception.toResponse()
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (if (e is HttpException) e.code() else ""),
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to exception.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xTid ?: RequestTrace.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                RequestTrace.clear()
                errorModel
            }
        }

        return if (model.code == 0) {
            // A successful response with null data or null items gives an empty page.
            val couponListModel = model.data?.items ?: emptyList<CouponListItemModel>()
            var nextKey: String? = model.data?.anchor_id
            // An anchor that is null, blank or "0" means there are no more pages. For example, a
            // response anchor_id of "0" ends the list.
            if (nextKey.isNullOrBlank() || nextKey == "0")
                nextKey = null
            // The first page, anchor "1", has no previous key.
            val prevKey = if (anchor_id == "1") null else anchor_id
            PagingSource.LoadResult.Page(couponListModel, prevKey, nextKey)
        } else {
            // The error holds a plain Exception; the model's code and msg appear only in the
            // ErrorReporter reports above.
            PagingSource.LoadResult.Error(Exception())
        }
    }

}

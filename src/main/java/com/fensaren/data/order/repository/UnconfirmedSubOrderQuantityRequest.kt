/*
 * Asks the order API for a sub-order count using query parameters supplied by the caller, and
 * returns a BaseModel on every path except coroutine cancellation. Failures thrown by the call are
 * mapped through ApiException to an error model and reported as phase 1, with request details
 * taken from the HttpException or, failing that, from RequestTrace. A 401 ends the session only
 * when the rejected request used the current token. A model with a code other than 0 is reported
 * as phase 2 and returned unchanged.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun unconfirmedSubOrderQuantityRequest(
  repository: OrderRepository,
  params: Map<String, Any>,
): BaseModel<SubOrderQuantityModel> {
  // These are filled from the trace on success or from the exception on failure, and then read by
  // whichever report runs.
  var url: String? = null
  var method: String? = null
  var body: String? = null
  val model = try {
    val result = repository.orderApi.getSubOrderQuantity(params)

    // These are read only after the call succeeds; if the call throws, the catch block fills them
    // instead.
    url = RequestTrace.CurrentRequest.url()
    method = RequestTrace.CurrentRequest.method()
    body = RequestTrace.CurrentRequest.body()
    result
  } catch (
    t: Throwable,
  ) {
    // Cancellation must propagate, so it is not converted into a reported error.
    if (t is CancellationException) throw t
    t.printStackTrace()
    // 捕捉了 HttpException 就从其请求中读取请求数据以上报
    if (t is HttpException) {
      val request = t.response()?.raw()?.request
      url = request?.url?.toString()
      method = request?.method
      // The body is decoded as UTF-8 and capped at 8192 characters with a truncation marker
      // appended.
      body = try {
        request?.body?.let { requestBody ->
          val buffer = Buffer()
          requestBody.writeTo(buffer)
          buffer.readString(Charsets.UTF_8)
        }?.let { str ->
          if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
        }
      } catch (ex: Exception) {
        null
      }
    }
    // 没有请求数据时使用记录的请求数据
    if (url == null) {
      url = RequestTrace.CurrentRequest.url()
      method = RequestTrace.CurrentRequest.method()
      body = RequestTrace.CurrentRequest.body()
    }

    var e: HttpException? = null
    var httpMsg: String? = null
    var xTid: String? = null
    if (t is HttpException) {
      e = t

      // HttpException + 401：用 Authorization header 中的 token 对比 SessionCache.userToken，
      // 相等且非空才标记失效；header 为空或与当前 token 不同则忽略。
      if (e.code() == 401) {
        // Only the token after "Bearer " is compared, and when the 401 is ignored only the last
        // four characters of either token are logged.
        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
        val currentToken = SessionCache.userToken
        if (requestToken == currentToken && currentToken.isNotEmpty()) {
          SessionManager.onUnauthorized()
        } else {
          ErrorReporter.report(
            "Exception",
            mapOf(
              "msg" to "收到旧请求或空请求的401，已忽略",
              "requestToken" to requestToken?.takeLast(4),
              "currentToken" to currentToken.takeLast(4),
              "requestUrl" to (url ?: ""),
              "requestMethod" to (method ?: ""),
              "requestBody" to (body ?: ""),
              "stackTrack" to ErrorReporter.stackTrace(),
            ),
          )
        }
      }

      xTid = e.response()?.headers()?.get("x-tid")

      // 读取错误信息以上报，只流式读取前 8KB
      httpMsg = try {
        e.response()?.errorBody()?.let { errorBody ->
          errorBody.source().use { source ->
            val buffer = Buffer()
            val totalBytes = errorBody.contentLength()
            // An unknown length of -1 gives a limit of 8192 bytes, and a 500-byte body gives a
            // limit of 500; any read failure leaves httpMsg null.
            val limit = if (totalBytes >= 0L) minOf(8 * 1024L, totalBytes) else 8 * 1024L
            source.read(buffer, limit)
            buffer.readUtf8()
          }
        }
      } catch (ex: Exception) {
        null
      }
    }
    // The error model built here is both logged and returned to the caller.
    val exception = ApiException.from(t)
    val errorResponse = exception.toResponse()
    ErrorReporter.report(
      "apiError",
      mapOf(
        "phase" to 1,
        "exception" to t.javaClass.simpleName,
        "e.code" to (e?.code() ?: ""),
        "code" to errorResponse.code,
        "msg" to errorResponse.msg,
        "httpMsg" to httpMsg,
        "type" to exception.type.name,
        "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
        "xid" to (xTid ?: RequestTrace.CurrentRequest.xid()),
        "requestUrl" to (url ?: ""),
        "requestMethod" to (method ?: ""),
        "requestBody" to (body ?: ""),
        "stackTrace" to ErrorReporter.stackTrace(),
      ),
      upload = true,
    )
    RequestTrace.CurrentRequest.clear()
    return errorResponse
  }
  // A nonzero code counts as a failure even though the call returned normally.
  if (model.code != 0) {
    ErrorReporter.report(
      "apiError",
      mapOf(
        "phase" to 2,
        "code" to model.code,
        "msg" to model.msg,
        "reason" to model.reason,
        "data" to model.data,
        "xid" to RequestTrace.CurrentRequest.xid(),
        "requestUrl" to (url ?: ""),
        "requestMethod" to (method ?: ""),
        "requestBody" to (body ?: ""),
        "stackTrace" to ErrorReporter.stackTrace(),
      ),
      upload = true,
    )
    // The trace is cleared after the phase 2 report has read its xid.
    RequestTrace.CurrentRequest.clear()
  }
  return model
}

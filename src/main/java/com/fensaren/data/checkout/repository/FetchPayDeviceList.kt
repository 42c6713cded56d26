/*
 * Fetches a shop's pay device list through ghlPayApi and returns the API's BaseModel unchanged.
 * Thrown failures go to handleRequestFailure. A response with a nonzero business code is uploaded
 * to ErrorReporter as a phase 2 apiError, together with the request URL, method and body read from
 * RequestTrace right after the call.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.data.checkout.model.PayDeviceListModel
import com.fensaren.project_common.model.BaseModel
import app.log.RequestTrace
import app.log.ErrorReporter
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun CheckoutRepository.fetchPayDeviceList(
    shopId: String,
    platform: String,
    method: String,
    checkConnect: Boolean?
): BaseModel<PayDeviceListModel> {
    val model: BaseModel<PayDeviceListModel>
    val requestUrl: String?
    val requestMethod: String?
    val requestBody: String?
    try {
        // Any throw but a cancellation, including from the trace reads, becomes a failure model
        // via handleRequestFailure, so this function never rethrows anything else.
        model = ghlPayApi.getPayDeviceList(shopId, platform, method, checkConnect)
        // These are captured only on the success path and used only by the report below, where a
        // null becomes an empty string.
        requestUrl = RequestTrace.CurrentRequest.url()
        requestMethod = RequestTrace.CurrentRequest.method()
        requestBody = RequestTrace.CurrentRequest.body()
    } catch (throwable: Throwable) {
        // Rethrowing lets coroutine cancellation propagate instead of turning it into a failure
        // model.
        if (throwable is CancellationException) throw throwable
        return handleRequestFailure(throwable)
    }
    // 业务错误码非 0 时上报
    if (model.code != 0) {
        val logger = ErrorReporter
        logger.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to RequestTrace.CurrentRequest.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to logger.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared here only after a report; when the code is 0, this function leaves
        // it in place.
        RequestTrace.CurrentRequest.clear()
    }
    return model
}

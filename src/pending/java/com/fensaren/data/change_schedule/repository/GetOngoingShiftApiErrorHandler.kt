/*
 * Fetches the ongoing shift for one shop id, following the same pattern as the cloud print
 * handler. A thrown error becomes a model through handleApiError. A delivered response with a
 * nonzero code is reported as a phase 2 apiError and then returned unchanged.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.model.OngoingShiftModel
import com.fensaren.project_common.model.BaseModel
import monitor.Logging
import monitor.RequestTrace

internal suspend fun ChangeScheduleRepository.getOngoingShiftApiErrorHandler(shopId: String): BaseModel<OngoingShiftModel> {
    var url: String? = null
    var method: String? = null
    var body: String? = null
    val result: BaseModel<OngoingShiftModel>
    try {
        result = api.getOngoingShift(shopId)
        // The trace is read only after the call returns, so these values describe the request just
        // made. If the call throws, they are still null when they are passed to handleApiError.
        url = RequestTrace.info.url()
        method = RequestTrace.info.method()
        body = RequestTrace.info.body()
    } catch (e: Throwable) {
        // trace values read before the failure are reused for the error report
        return handleApiError(e, url, method)
    }
    if (result.code != 0) {

        Logging.logger.log(
            "apiError", mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to RequestTrace.info.xid(),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (body ?: ""),
                "stackTrace" to Logging.logger.stackTrace()
            ), uploadLevel = true
        )

        // Clearing happens only on this nonzero-code path, so a successful response leaves the
        // trace untouched.
        RequestTrace.info.clear()
    }
    return result
}

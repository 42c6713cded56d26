/*
 * Calls printPrePaid and passes its result to handleApiSuccess, or a thrown error to
 * handleApiFailure, so callers get a BaseModel instead of an exception.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.online_pay.request.OnlinePayApi
import com.fensaren.project_common.model.BaseModel
import kotlin.coroutines.cancellation.CancellationException

suspend fun printPrePaidWithErrorHandler(api: OnlinePayApi, params: Map<String, Any>): BaseModel<PreCheckoutModel> {
    val model = try {
        api.printPrePaid(params)
    } catch (e: Throwable) {
        // Cancellation is rethrown so that coroutine cancellation propagates instead of being
        // reported as an API failure.
        if (e is CancellationException) throw e
        return handleApiFailure(e)
    }
    return handleApiSuccess(model)
}

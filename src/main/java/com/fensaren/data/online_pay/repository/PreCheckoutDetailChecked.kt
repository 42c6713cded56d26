/*
 * Requests pre-checkout details with the caller's params passed through unchanged, and gets errors
 * back as a BaseModel through apiErrorHandler.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.data.checkout.model.CheckoutRecordList
import com.fensaren.project_common.model.BaseModel

internal suspend fun OnlinePayRepository.preCheckoutDetailChecked(
    params: Map<String, String>
): BaseModel<CheckoutRecordList> {
    return apiErrorHandler {
        onlinePayApi.preCheckoutDetail(params)
    }
}

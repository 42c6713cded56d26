/*
 * Fetches the direct payment result for one order, shop and pre-checkout, with apiErrorHandler
 * reporting failures and turning exceptions into a BaseModel.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.data.online_pay.model.PaymentDirectResultModel

internal suspend fun OnlinePayRepository.getPaymentDirectResultChecked(
    id: String,
    shopId: String,
    preCheckoutId: String
): BaseModel<PaymentDirectResultModel> {
    return apiErrorHandler {
        onlinePayApi.getPaymentDirectResult(
            mapOf(
                "order_id" to id,
                "shop_id" to shopId,
                "pre_checkout_id" to preCheckoutId,
            )
        )
    }
}

package com.fensaren.data.checkout.repository

import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.StripeConnectionTokenModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.CommonApiException

/**
 * The card-terminal calls of the hardware self-test and the add-terminal screen, as results: a
 * reply with code 0 and data succeeds, anything else fails with the reply's message.
 */
private fun <T> BaseModel<T>.toResult(): Result<T> {
    val value = data
    return if (code == 0 && value != null) Result.success(value) else Result.failure(CommonApiException(msg ?: reason))
}

/** The Stripe Terminal connection token (secret, location, fee settings) of the shop. */
suspend fun CheckoutRepository.getStripeConnectionToken(shopId: String): Result<StripeConnectionTokenModel> =
    fetchStripeConnectionToken(shopId).toResult()

/**
 * The shop's server-driven payment terminals of one platform and method; [checkConnect] asks the
 * backend to report whether each is connected. Each device keeps the platform and method asked for.
 */
suspend fun CheckoutRepository.getPayDeviceList(
    shopId: String,
    platform: String,
    method: String,
    checkConnect: Boolean? = null,
): Result<List<PayDeviceListItemModel>> =
    fetchPayDeviceList(shopId, platform, method, checkConnect).toResult().map { list ->
        list.device_list.orEmpty().onEach {
            it.requestPlatform = platform
            it.requestMethod = method
        }
    }

package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Unbinds this kiosk's payments_hub terminal: the shop's third-party terminal record [terminalId]
 * is deleted on the backend. [user_id] is the shop the kiosk signed in to, [android_id] this
 * device, [method] the terminal's platform.
 */
suspend fun ShopRepository.updateShopInfo(
    user_id: String,
    terminalId: String,
    android_id: String,
    method: String
): Result<Boolean> {
    val baseModel = withContext(Dispatchers.IO) {
        shopApi.deleteThirdPartyTerminal(
            mapOf("shop_id" to user_id, "terminal_id" to terminalId, "pos_id" to android_id, "platform" to method)
        )
    }
    return if (baseModel.code == 0) Result.success(true) else Result.failure(CommonApiException())
}

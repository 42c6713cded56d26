package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.CommonApiException

/**
 * Unbinds the shop's third-party terminal [terminalId] of platform [method] from this kiosk
 * ([android_id], the POS id it was bound with): the terminal record is deleted on the server.
 */
suspend fun ShopRepository.unbindThirdPartyTerminal(
    user_id: String,
    terminalId: String,
    android_id: String,
    method: String,
): Result<Boolean> {
    val reply = deleteThirdPartyTerminal(platform = method, shopId = user_id, terminalId = terminalId, posId = android_id)
    return if (reply.code == 0) Result.success(true) else Result.failure(CommonApiException(reply.msg ?: reply.reason))
}

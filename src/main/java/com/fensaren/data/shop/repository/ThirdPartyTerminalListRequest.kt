/*
 * Fetches the third-party terminals for a shop on a platform. Like the other repository requests,
 * it rethrows cancellation, turns other failures into an error model through apiErrorModel, and
 * passes received results through reportApiResult.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.project_common.model.BaseModel
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ShopRepository.getThirdPartyTerminalListSafely(
    platform: String,
    shopId: String,
    terminalId: String?,
    posId: String?,
): BaseModel<ThirdPartyTerminalListModel> {
    val model = try {
        val request = mutableMapOf(
            "platform" to platform,
            "shop_id" to shopId,
        )
        // Optional identifiers are added only when present, so a null terminal or POS id is left
        // out of the request map instead of being sent as null.
        terminalId?.let { request["terminal_id"] = it }
        posId?.let { request["pos_id"] = it }
        shopApi.getThirdPartyTerminalList(request)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        return apiErrorModel(e)
    }
    return reportApiResult(model)
}

/*
 * Fetches a supplier's shops. Coroutine cancellation is rethrown so it still propagates, other
 * exceptions become an error model, and non-zero result codes are reported.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.shop.model.SupplierShopsModel
import com.fensaren.project_common.model.BaseModel
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ShopRepository.getSupplierShopsSafely(supplierId: String): BaseModel<SupplierShopsModel> {
    val model = try {
        shopApi.getSupplierShops(supplierId)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        return apiErrorModel(e)
    }
    return reportApiResult(model)
}

/*
 * Retrofit posts the request map to the stock list endpoint and returns one page of warehouse
 * stock items inside the BaseModel envelope.
 */
package com.fensaren.data.inventory.request

import com.fensaren.data.inventory.model.InventoryListModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/** The stock of a shop's warehouse items, paged by page_num / page_size. */
@JvmSuppressWildcards
interface InventoryApi {

    /**
     * This call sends the inventory secret header rather than the delivery or user one, with the
     * same url_key.
     */
    @Headers("secret:inventory", "url_key:domain_api_disoo")
    @POST("orderpin/inventory/v1/stock/list")
    suspend fun getStockList(@Body params: Map<String, Any?>): BaseModel<BaseListModel<InventoryListModel>>
}

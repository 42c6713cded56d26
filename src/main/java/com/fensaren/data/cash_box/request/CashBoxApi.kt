package com.fensaren.data.cash_box.request

import com.fensaren.data.cash_box.model.CashOperationModel
import com.fensaren.data.cash_box.model.ClerkListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The shop's cash box (钱箱): who may open it, opening it, paying in and out, and the record of
 * those operations (paged by page_num / page_size, with the pay-in and pay-out totals).
 */
@JvmSuppressWildcards
interface CashBoxApi {

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/cash_box/v1/operation/list")
    suspend fun getCashOperationList(@Body params: Map<String, Any?>): BaseModel<CashOperationModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/cash_box/v1/clerk/list/{shop_id}")
    suspend fun getClerkList(@Path("shop_id") shopId: String): BaseModel<ClerkListModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/cash_box/v1/open")
    suspend fun openCashBox(@Body params: Map<String, Any?>): BaseModel<Any>

    /** Pay in or pay out: shop_id, operation_type, amount, notes. */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/cash_box/v1/operation")
    suspend fun operationCashBox(@Body params: Map<String, Any?>): BaseModel<Any>
}

package com.fensaren.data.delivery.orderpin.request

import com.fensaren.data.delivery.orderpin.model.DeliverySettingModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/** The shop's own delivery service: whether it is open and which platforms it takes orders from. */
@JvmSuppressWildcards
interface DeliveryApi {

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/shop/delivery_setting/query")
    suspend fun getDeliverySetting(@Body params: Map<String, Any?>): BaseModel<DeliverySettingModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/shop/delivery_setting/update")
    suspend fun updateDeliverySetting(@Body params: Map<String, Any?>): BaseModel<Any>
}

/*
 * Reads and updates a shop's third-party delivery setting through two POST endpoints. Both take a
 * free-form parameter map as the body, and only the query returns a typed model.
 */
package com.fensaren.data.manage.request

import com.fensaren.data.manage.model.ThirdDeliverySettingModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

@JvmSuppressWildcards
interface ThirdDeliverySettingApi {
    @POST("orderpin/delivery/v1/shop/thirdparty_delivery_setting/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getThirdDeliverySetting(
        @Body params: Map<String, Any?>
    ): BaseModel<ThirdDeliverySettingModel>

    @POST("orderpin/delivery/v1/shop/thirdparty_delivery_setting/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateThirdDeliverySetting(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>
}

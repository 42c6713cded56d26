/*
 * Declares the Retrofit endpoints for experience mode: reading its status, switching it through an
 * action path segment, and listing shop templates. Every call sends the same two custom headers
 * and returns a `BaseModel` wrapper.
 */
package com.fensaren.data.shop.request

import com.fensaren.data.shop.model.ExperienceModeInfoModel
import com.fensaren.data.shop.model.ExperienceShopTemplateListModel
import com.fensaren.project_common.model.BaseModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * This annotation keeps the `Map<String, Any?>` parameter types free of wildcards in the
 * signatures Retrofit reads by reflection.
 */
@JvmSuppressWildcards
interface ExperienceModeApi {
    /**
     * 修改体验模式
     */
    @Headers("secret:experience", "url_key:domain_api_disoo")
    @POST("experience/v1/user_experience_mode/{action}")
    suspend fun modifyExperienceMode(
        @Path("action") action: String,
        @Body params: Map<String, Any?>,
    ): BaseModel<Any>

    /**
     * 获取体验模式信息
     */
    @GET("experience/v1/user_experience_mode/status")
    @Headers("secret:experience", "url_key:domain_api_disoo")
    suspend fun getExperienceModeInfo(): BaseModel<ExperienceModeInfoModel>

    /**
     * 获取体验模式店铺模版列表
     */
    @Headers("secret:experience", "url_key:domain_api_disoo")
    @POST("experience/v1/experience_shop_template/list")
    suspend fun getExperienceShopTemplateList(@Body params: Map<String, Any?>): BaseModel<ExperienceShopTemplateListModel>
}

/*
 * Declares the Retrofit service for the trial store: each suspend method returns the server's
 * reply wrapped in BaseModel, and every one sends the same two static headers, so a new call added
 * without them would go out differently. @JvmSuppressWildcards keeps Kotlin from turning
 * Map<String, Any?> into a wildcard type, which Retrofit does not accept in a parameter.
 */
package com.fensaren.data.trial.request

import com.fensaren.data.trial.model.DishCountModel
import com.fensaren.data.trial.model.TrialStoreModel
import com.fensaren.data.trial.model.TrialStoreTemplateModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The trial store (试用门店) of the experience service: its config, opening and closing it
 * (action), its shop, its dish count and the templates a trial store starts from.
 */
@JvmSuppressWildcards
interface TrialApi {

    @Headers("secret:experience", "url_key:domain_api_disoo")
    @POST("experience/v1/trial_store/config")
    suspend fun trialConfig(@Body params: Map<String, Any?>): BaseModel<Map<String, Any>>

    /**
     * The action argument fills the path segment, so this one method reaches several trial_store
     * endpoints, whichever the caller names.
     */
    @Headers("secret:experience", "url_key:domain_api_disoo")
    @POST("experience/v1/trial_store/{action}")
    suspend fun operateTrial(@Path("action") action: String, @Body params: Map<String, Any?>): BaseModel<Any>

    @Headers("secret:experience", "url_key:domain_api_disoo")
    @GET("experience/v1/trial_store/dishes_count/{shop_id}")
    suspend fun queryDishCount(@Path("shop_id") shopId: String): BaseModel<DishCountModel>

    @Headers("secret:experience", "url_key:domain_api_disoo")
    @GET("experience/v1/trial_store/shop")
    suspend fun queryTrialShopInfo(): BaseModel<TrialStoreModel>

    /**
     * The templates come back as a BaseListModel page nested inside BaseModel.
     */
    @Headers("secret:experience", "url_key:domain_api_disoo")
    @POST("experience/v1/trial_store/template/list")
    suspend fun queryTrialTemplateList(@Body params: Map<String, Any?>?): BaseModel<BaseListModel<TrialStoreTemplateModel>>
}

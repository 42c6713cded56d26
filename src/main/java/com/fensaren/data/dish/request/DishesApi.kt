/*
 * Declares Retrofit suspend calls that POST a parameter map as the body and return the dishes
 * wrapped in BaseModel.
 */
package com.fensaren.data.dish.request

import com.fensaren.data.dish.model.AllDishesModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * This annotation keeps Map<String, Any?> from becoming a wildcard type in the Java signature,
 * which Retrofit can reject.
 */
@JvmSuppressWildcards
interface DishesApi {
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/dishes/b/v1/shop/menu/dishes/all")
    suspend fun getAllNewDishes(@Body params: Map<String, Any?>): BaseModel<AllDishesModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/dishes/b/v1/dishes/all")
    suspend fun getDishes(@Body params: Map<String, Any?>): BaseModel<AllDishesModel>
}

/*
 * Retrofit endpoints that POST a parameter map to create a payment order or to send a Google
 * payment notification, each with fixed headers and a BaseModel result.
 */
package com.fensaren.data.subscription.request

import com.fensaren.data.subscription.model.SubscriptionOrderModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Keeps the Map parameter's Java type free of wildcards, which Retrofit's reflection over
 * parameter types expects.
 */
@JvmSuppressWildcards
interface SubscriptionApi {

    /**
     * 开始付款
     */
    @Headers("secret:subscription","url_key:domain_api_disoo")
    @POST("payment/v1/pay")
    suspend fun onCreatePay(@Body params: Map<String, Any?>): BaseModel<SubscriptionOrderModel>

    /**
     * 付款成功通知
     */
    @Headers("secret:subscription","url_key:domain_api_disoo")
    @POST("payment/v1/app_notify/google")
    suspend fun onPaySuccess(@Body params: Map<String, Any?>): BaseModel<Any>

}

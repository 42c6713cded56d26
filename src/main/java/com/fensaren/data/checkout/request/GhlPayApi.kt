/*
 * Declares Retrofit suspend endpoints for card-terminal payments: fetching a Stripe Terminal
 * connection token, listing offline payment devices, starting an offline checkout, querying or
 * polling its result, changing the device and cancelling the payment. All of them send the
 * secret:delivery and url_key headers and return the BaseModel envelope. getPayDeviceList shares
 * its path with CheckoutApi.getPayDevices, but it filters by platform and method instead of by
 * order.
 */
package com.fensaren.data.checkout.request

import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.PayDeviceListModel
import com.fensaren.data.checkout.model.PollingStripePayResultModel
import com.fensaren.data.checkout.model.QueryOfflinePayResultModel
import com.fensaren.data.checkout.model.StripeConnectionTokenModel
import com.fensaren.project_common.model.BaseModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Wildcards are suppressed so the Map bodies reach Retrofit as plain generic types. A caller that
 * leaves checkConnect at its null default gets a URL without is_check_connect, because Retrofit
 * skips null query values.
 */
@JvmSuppressWildcards
interface GhlPayApi {

    /**
     * StripeTerminal 获取连接秘钥
     */
    @POST("payment/v1/stripe_terminal/connection_token")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getStripePayConnectionToken(@Query("shop_id") shopId: String): BaseModel<StripeConnectionTokenModel>

    /**
     * 线下支付结果查询（硬件支付）
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("payment/v1/offline_pay/result/query")
    suspend fun queryOfflinePayResult(@Body params: Map<String, Any?>): BaseModel<QueryOfflinePayResultModel>

    /**
     * 停止线下支付，包括所有硬件支付
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("payment/v1/offline_pay/cancel")
    suspend fun cancelOfflinePay(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * 更换支付设备
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("payment/v1/offline_pay/change_device")
    suspend fun offlinePayChangeDevice(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * StripeTerminal轮询支付结果
     */
    @GET("payment/v1/offline_pay/pay_status/check/{pre_checkout_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun pollingStripePayResult(
        @Path("pre_checkout_id") preCheckoutId: String,
        @Query("shop_id") shopId: String
    ): BaseModel<PollingStripePayResultModel>

    /**
     * 获取线下支付（硬件支付）设备列表
     */
    @GET("payment/v1/offline_pay/device/list/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPayDeviceList(
        @Path("shop_id") shopId: String,
        @Query("platform") platform: String,
        @Query("method") method: String,
        @Query("is_check_connect") checkConnect: Boolean? = null,
    ): BaseModel<PayDeviceListModel>

    /**
     * 线下支付（硬件支付）结账
     */
    @POST("payment/v1/offline_pay")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun offlinePayCheckout(@Body params: Map<String, Any?>): BaseModel<CheckoutOfflinePayResultModel>

    /**
     * 查询线下支付（硬件支付）结账结果
     */
    @POST("payment/v1/offline_pay/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryOfflinePayCheckout(@Body params: Map<String, Any?>): BaseModel<CheckoutOfflinePayResultModel>
}

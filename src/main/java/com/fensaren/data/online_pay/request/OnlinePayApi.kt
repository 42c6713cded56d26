/*
 * Declares the Retrofit suspend endpoints that the payment flow calls to create and poll online
 * payments, run and print in-store pre-checkout, and read payment records, channels and results.
 * Most calls post a free-form Map body and get back a BaseModel wrapper around a typed model. The
 * payment-channel lookup is the only GET: it puts the shop id in the path and sends channel type
 * and language as query parameters. Each method sends two static headers, and the create and query
 * payment calls use a different secret value from the rest. Because these are suspend functions, a
 * non-2xx response reaches the caller as an HttpException, not as a BaseModel.
 */
package com.fensaren.data.online_pay.request

import com.fensaren.data.checkout.model.CheckoutRecordList
import com.fensaren.data.online_pay.model.CreateOnlinePayModel
import com.fensaren.data.online_pay.model.OnlinePayRecordListModel
import com.fensaren.data.online_pay.model.PaymentChannelModel
import com.fensaren.data.online_pay.model.PaymentDirectResultModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.online_pay.model.QueryOnlinePayModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Stops Kotlin from writing wildcard generics into the Java signatures that Retrofit reflects on.
 * The Map<String, Any?> body parameters then appear as plain Map<String, Object> types, and the
 * generic return types have no wildcards either.
 */
@JvmSuppressWildcards
interface OnlinePayApi {

    /**
     * 创建线上支付
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_order/v2/online_pay/create")
    suspend fun createOnlinePay(
        @Body params: Map<String, Any?>
    ): BaseModel<CreateOnlinePayModel>

    /**
     * 查询线上支付状态
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dishes_order/v2/online_pay/query")
    suspend fun queryOnlinePay(@Body params: Map<String, Any?>): BaseModel<QueryOnlinePayModel>

    /**
     * 支付记录列表
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/order/payment/online_payment/query")
    suspend fun getPayRecordList(@Body params: Map<String, Any?>): BaseModel<OnlinePayRecordListModel>

    /**
     * 打印预结账单
     */
    @POST("orderpin/order/b/v3/printer/pre_checkout/print")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printPrePaid(@Body params: Map<String, Any?>): BaseModel<PreCheckoutModel>


    /**
     * 支付方式列表
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/payment_setting/payment_channel/{shop_id}")
    suspend fun getPaymentChannel(
        @Path("shop_id") shopId: String,
        @Query("channel_type") channelType: String,
        @Query("language") language: String
    ): BaseModel<BaseListModel<PaymentChannelModel>>

    /**
     * 店内结账
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/order/pre_checkout")
    suspend fun preCheckout(@Body params: Map<String, Any?>): BaseModel<PreCheckoutModel>

    /**
     * 查询店内结账所有订单详细
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/printer/pre_checkout/query")
    suspend fun preCheckoutDetail(@Body params: Map<String, Any?>): BaseModel<CheckoutRecordList>

    /**
     * 查询店内结账单/订单支付结果
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/order/payment/direct_result/query")
    suspend fun getPaymentDirectResult(@Body params: Map<String, Any?>): BaseModel<PaymentDirectResultModel>
}

/*
 * Declares Retrofit suspend endpoints for in-store checkout: split-bill checkout, confirmation,
 * status and pre-checkout, plain and pre-offline checkout, checkout lock and unlock, order status
 * operations, checkout history, print detail, dictionary lookup, payment device listing and
 * payment reporting. Each method returns the shared BaseModel envelope, with its payload typed by
 * a model class or left as Any. Every endpoint sends the static headers secret and url_key; only
 * dictQuery sends secret:merchant, and the rest send secret:delivery. Arguments go either as an
 * untyped Map body or as path and query values, and confirm and reportPayment are POSTs with query
 * parameters only and no body. The lock and unlock paths start with a slash, which Retrofit
 * resolves against the host root instead of the base URL's path.
 */
package com.fensaren.data.checkout.request

import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.data.checkout.model.CheckoutDetail
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.data.checkout.model.CheckoutSplitResultModel
import com.fensaren.data.checkout.model.DictQueryModel
import com.fensaren.data.checkout.model.PayDeviceListModel
import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.data.checkout.model.SplitCheckoutResultModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.model.detail_v4.OrderOperationModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Suppressing wildcards keeps the Map<String, Any?> bodies in the JVM signatures as plain
 * Map<String, Object> instead of a wildcard type, which Retrofit refuses as a parameter type.
 */
@JvmSuppressWildcards
interface CheckoutApi {

    /**
     * 拆分账单的结账请求
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/split_checkout_bill/checkout")
    suspend fun BillCheckout(@Body params: Map<String, Any?>): BaseModel<BillCheckoutResultModel>

    /**
     * 拆分支付的结账请求，已弃用
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/split_checkout")
    @Deprecated("")
    suspend fun splitOrderCheckout(@Body params: Map<String, Any?>): BaseModel<SplitCheckoutResultModel>


    /**
     * 正常结账
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/split_checkout")
    suspend fun orderSplitCheckout(@Body params: Map<String, Any?>): BaseModel<CheckoutSplitResultModel>

    /**
     * 获取数据字典
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/dict/v1/query")
    suspend fun dictQuery(@Body params: Map<String, Any?>): BaseModel<DictQueryModel>

    /**
     * 获取结账详情（供打印使用）
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/printer/order_detail/query")
    suspend fun getCheckoutDetailForPrint(@Body params: Map<String, Any?>): BaseModel<CheckoutDetail>

    /**
     * 订单结账加锁
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("/orderpin/order/b/v3/checkout/ecr/lock")
    suspend fun orderCheckoutLock(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * 订单结账解锁
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("/orderpin/order/b/v3/checkout/ecr/unlock")
    suspend fun orderCheckoutUnLock(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * 订单操作
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order_status_flow/operate_status")
    suspend fun operateInStoreOrder(@Body params: Map<String, Any?>): BaseModel<OrderOperationModel>


    /**
     * Takes the order id as a URL path segment and the shop id as a query value; the records come
     * back wrapped in BaseListModel inside the envelope.
     */
    @GET("orderpin/order/b/v3/checkout_record/list/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getCheckoutHistoryList(
        @Path("order_id") orderId: String,
        @Query("shop_id") shopId: String
    ): BaseModel<BaseListModel<CheckoutHistoryModel>>

    /**
     * 预离线方式支付结账
     */
    @POST("orderpin/order/b/v1/pre_checkout/checkout")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun preOfflineCheckout(@Body params: Map<String, Any?>): BaseModel<PreOfflineCheckout>

    /**
     * 确认账单: the shop confirms a split-checkout bill of the order.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/split_checkout_bill/confirm")
    suspend fun confirm(
        @Query("shop_id") shopId: String?,
        @Query("order_id") orderId: String?,
        @Query("bill_id") billId: String?,
    ): BaseModel<Any>

    /**
     * 账单菜品: the dishes of the order still open for a bill.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/order/b/v3/split_checkout_bill/items")
    suspend fun getItems(
        @Query("shop_id") shopId: String?,
        @Query("order_id") orderId: String?,
    ): BaseModel<BaseListModel<Any>>

    /**
     * The payment devices that may take this order's payment (same list as GhlPayApi's, asked for
     * an order).
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("payment/v1/offline_pay/device/list/{shop_id}")
    suspend fun getPayDevices(
        @Path("shop_id") shopId: String?,
        @Query("order_id") orderId: String?,
        @Query("is_wizarpos_biz_check") isWizarposBizCheck: String?,
        @Query("ignore_device_status_check") ignoreDeviceStatusCheck: Boolean?,
    ): BaseModel<PayDeviceListModel>

    /**
     * The bill id fills a path segment, so passing null makes Retrofit throw an
     * IllegalArgumentException before any request is sent.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/order/b/v3/split_checkout_bill/detail/{bill_id}")
    suspend fun getBillDetail(@Path("bill_id") billId: String?): BaseModel<Any>

    /**
     * 上报支付结果 of a payment the terminal made.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("payment/v1/offline_pay/report")
    suspend fun reportPayment(
        @Query("shop_id") shop_id: String?,
        @Query("order_id") order_id: String?,
        @Query("status") status: String?,
        @Query("payment_id") payment_id: String?,
    ): BaseModel<Any>

    /**
     * Returns the same BillCheckoutResultModel as BillCheckout and preCheckout, so one result type
     * serves all three; a null query argument is left out of the URL.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/order/b/v3/split_checkout_bill/status")
    suspend fun queryOrderStatus(
        @Query("shop_id") shopId: String?,
        @Query("order_id") orderId: String?,
    ): BaseModel<BillCheckoutResultModel>

    /**
     * Mixes query identifiers with a typed PreCheckoutModel body, which the configured converter
     * serializes instead of a loose Map.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/split_checkout_bill/pre_checkout")
    suspend fun preCheckout(
        @Query("shop_id") shopId: String?,
        @Query("order_id") orderId: String?,
        @Body payload: PreCheckoutModel,
    ): BaseModel<BillCheckoutResultModel>

    /**
     * Retrofit binds parameters by annotation and not by position, so shop_id can come before the
     * path order_id; a null order_id fails like any null path value.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/order/b/v3/order/pos/detail/{order_id}")
    suspend fun getOrderDetail(
        @Query("shop_id") shop_id: String?,
        @Path("order_id") order_id: String?,
    ): BaseModel<Any>
}

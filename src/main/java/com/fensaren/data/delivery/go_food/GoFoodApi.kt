/*
 * Declares the Retrofit endpoints for a food-delivery merchant client. They cover login by
 * one-time code, token refresh and logout, store status and opening, and reading and acting on
 * orders, and they also push order data to a separate backend. An absolute URL in an annotation
 * replaces the Retrofit base URL, so only the five relative-path methods (the three pushes, the
 * update query and the platform status) go to that base. Each top-level *Job function in this
 * package wraps one method through GoFoodNetSource.getInstance(). Every method is suspend and must
 * run in a coroutine, and a non-2xx response is thrown as an HttpException rather than returned.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.DeliveryPlatformStatusModel
import com.fensaren.data.delivery.go_food.model.GoFoodBaseModel
import com.fensaren.data.delivery.go_food.model.GoFoodCheckValidateModel
import com.fensaren.data.delivery.go_food.model.GoFoodValidateModel
import com.fensaren.data.delivery.go_food.model.MerchantConfigModel
import com.fensaren.data.delivery.go_food.model.OpenCloseModel
import com.fensaren.data.delivery.go_food.model.OpenStatusModel
import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.data.delivery.go_food.model.PreparedModel
import com.fensaren.data.delivery.go_food.model.RejectModel
import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import com.fensaren.data.delivery.go_food.model.UserConfigModel
import com.fensaren.project_common.model.BaseModel

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * This is required because Kotlin would otherwise compile the Map<String, Any?> parameters to Java
 * wildcard types, which Retrofit rejects when it parses a method. The annotation applies to every
 * method in the interface.
 */
@JvmSuppressWildcards
interface GoFoodApi {

    /**
     * The return type here is non-null, so an empty body makes the call throw instead of returning
     * null. The nullable-typed methods below yield null in that case. Methods typed ResponseBody
     * hand back the raw, unparsed stream, which the caller must close. checkValidateCode and
     * refreshToken post to the same token endpoint, so only their body maps tell the two apart,
     * and logout sends a DELETE to that same resource. orderList takes the whole URL as its
     * argument.
     */
    @GET("https://api.gobiz.co.id/goresto/v5/public/users/config")
    suspend fun userConfig(): UserConfigModel

    /**
     * 拒绝订单
     */
    @PUT("https://api.gojekapi.com/buffet/v1/orders/{orderId}/merchant/cancelled")
    suspend fun rejectOrder(
        @Path("orderId") orderId: String,
        @Body params: RejectRequestModel,
    ): RejectModel?

    /**
     * 接受订单
     */
    @PUT("https://api.gojekapi.com/buffet/v1/orders/{orderId}/merchant/accepted")
    suspend fun acceptOrder(
        @Path("orderId") orderId: String
    ): RejectModel?

    /**
     * go food 商家准备订单
     */
    @PUT("https://api.gojekapi.com/buffet/v1/orders/{orderId}/merchant/food-prepared")
    suspend fun preparedOrder(
        @Path("orderId") orderId: String,
        @Body params: Map<String, Any?>,
    ): PreparedModel?

    /**
     * go food 商家准备完成，进行配送
     */
    @PUT("https://api.gojekapi.com/waiter/v1/orders/{orderId}/merchant/action")
    suspend fun preparedOrderDelivery(
        @Path("orderId") orderId: String,
        @Body params: Map<String, Any?>,
    ): PreparedModel?

    /**
     * 获取订单列表
     */
    @GET
    suspend fun orderList(
        @Url url: String
    ): ResponseBody

    /**
     * 发送验证码
     */
    @POST("https://goid.gojekapi.com/goid/login/request")
    suspend fun sendValidateCode(
        @Body params: Map<String, Any?>
    ): GoFoodBaseModel<GoFoodValidateModel>?

    /**
     * 校验验证码
     */
    @POST("https://goid.gojekapi.com/goid/token")
    suspend fun checkValidateCode(
        @Body params: Map<String, Any?>
    ): GoFoodCheckValidateModel<Any>?

    /**
     * 登出
     */
    @DELETE("https://goid.gojekapi.com/goid/token")
    suspend fun logout(): ResponseBody?

    /**
     * 重新获取验证码
     */
    @POST("https://api.gojekapi.com/v2/otp/retry")
    suspend fun reSendValidateCode(
        @Body params: Map<String, Any?>
    ): GoFoodBaseModel<GoFoodValidateModel>?

    /**
     * 刷新token
     */
    @POST("https://goid.gojekapi.com/goid/token")
    suspend fun refreshToken(
        @Body params: Map<String, Any?>
    ): GoFoodCheckValidateModel<Any>?

    /**
     * 商户配置
     */
    @GET("https://api.gojekapi.com/gofood/merchant/v1/config")
    suspend fun merchantConfig(): MerchantConfigModel?

    /**
     * 获取商家当前状态
     */
    @GET("https://api.gojekapi.com/gofood/merchant/v2/restaurants/{uuid}/open_status")
    suspend fun openStatus(@Path("uuid") uuid: String): OpenStatusModel?

    /**
     * 商家操作门店
     */
    @PATCH("https://api.gojekapi.com/gofood/merchant/v2/restaurants/{uuid}")
    suspend fun merchantOperate(
        @Path("uuid") uuid: String,
        @Body params: Map<String, Any?>,
    ): OpenCloseModel?

    /**
     * 推送订单列表
     */
    @POST("orderpin/delivery/v1/gofood/order/list/push")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun pushOrderList(@Body params: Map<String, Any?>): BaseModel<OrderListPushModel>?

    /**
     * 获取订单详情
     */
    @GET("https://api.gojekapi.com/mocha/v3/orders/{orderId}")
    suspend fun orderDetail(@Path("orderId") orderId: String): ResponseBody

    /**
     * This sends order detail to the base-URL backend. Like the other relative-path calls it
     * carries two fixed static headers, but pushDriverTime and getDeliveryPlatformStatus send
     * merchant in the secret header instead of delivery. The BaseModel<Any> result leaves the
     * payload untyped.
     */
    @POST("orderpin/delivery/v1/gofood/order/detail/push")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun pushOrderDetail(@Body params: Map<String, Any?>): BaseModel<Any>?

    /**
     * 推送司机时间
     */
    @POST("orderpin/delivery/v1/gofood/order/driver_arrival_at/update")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun pushDriverTime(@Body params: Map<String, Any?>): BaseModel<Any>?

    @GET("https://api.gojekapi.com/v4/booking/track")
    suspend fun driverTime(@QueryMap params: Map<String, Any?>): ResponseBody

    /**
     * 获取订单更新
     */
    @POST("orderpin/delivery/v1/gofood/order/update_list/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryUpdateOrderList(@Body params: Map<String, Any?>): BaseModel<OrderListPushModel>?

    /**
     * 获取配送平台服务状态
     */
    @GET("o2oms/delivery/v1/platform/service_status/{country}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getDeliveryPlatformStatus(@Path("country") country: String): BaseModel<DeliveryPlatformStatusModel>?
}

/*
 * Declares the Retrofit endpoints for customer records, customer tags, linking orders to members,
 * and coupon operations. Retrofit turns each suspend method into an HTTP call and returns the
 * decoded reply; a non-2xx status or a network failure is thrown to the calling coroutine. Every
 * request carries two static headers. url_key has the same value on all of them, while secret is
 * crm for paths under crm/v1 and crm_marketing for paths under crm/marketing. Most calls take a
 * loose Map, sent either as a serialized body (@Body) or as query parameters (@QueryMap), so
 * callers must supply the key names each endpoint expects.
 */
package com.fensaren.data.crm.request

import com.fensaren.data.crm.model.CountModel
import com.fensaren.data.crm.model.CouponInfoModel
import com.fensaren.data.crm.model.CouponDetailModel
import com.fensaren.data.crm.model.CouponListModel
import com.fensaren.data.crm.model.CouponSendListModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.CustomerTagModel
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface CRMApi {

    //查询顾客列表
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/crm_user/list")
    suspend fun getCustomerList(@Body params: Map<String, Any?>): BaseModel<BaseListModel<CustomerModel>>

    /**
     * The customer object itself is the request body, written by Retrofit's converter, and the
     * reply carries the created record as the same type. This is the CustomerModel from the crm
     * model package, not the delivery model with the same name.
     */
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/crm_user/create")
    suspend fun createCustomer(@Body model: CustomerModel): BaseModel<CustomerModel>

    @GET("crm/v1/crm_user/detail")
    @Headers("secret:crm", "url_key:domain_api_disoo")
    suspend fun customerDetail(@Query("user_id") userId: String): BaseModel<CustomerModel>

    //添加顾客标签
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/user_tag/create")
    suspend fun createTag(@Body params: Map<String, Any?>): BaseModel<Any>

    //查询用户对应的标签
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/user_tag/option/list")
    suspend fun getTagList(@Body params: Map<String, Any?>): BaseModel<BaseListModel<CustomerTagModel>>

    //绑定订单关联会员
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/crm_user/associate_order/update")
    suspend fun associateOrder(@Body params: Map<String, Any?>): BaseModel<Any>

    //取消订单绑定关系
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @POST("crm/v1/crm_user/associate_order/cancel")
    suspend fun cancelAssociateOrder(@Body params: Map<String, Any?>): BaseModel<Any>

    //C端可用优惠券总数
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @GET("crm/marketing/v1/user_coupon/available/count")
    suspend fun getAvailableCouponCount(@QueryMap params: Map<String, Any?>): BaseModel<CountModel>


    //C端按门店访问次数
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @GET("crm/marketing/v1/user_coupon/visit")
    suspend fun getVisitCount(@QueryMap params: Map<String, Any?>): BaseModel<CountModel>

    //C端会员优惠券列表
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @POST("crm/marketing/v1/user_coupon/query")
    suspend fun getCouponList(@Body params: Map<String, Any?>): BaseModel<CouponListModel>

    //	会员优惠券详情
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @GET("crm/marketing/v1/user_coupon/detail")
    suspend fun getCouponDetail(@QueryMap params: Map<String, Any?>): BaseModel<CouponDetailModel>

    //券码核销
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @POST("crm/marketing/coupon/v1/user_coupon/redeem")
    suspend fun couponRedeem(@Body params: Map<String, Any?>): BaseModel<Any>

    //用户优惠券列表
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @POST("crm/marketing/coupon/v1/user_coupon/list")
    suspend fun getUserCouponList(@Body params: Map<String, Any?>): BaseModel<BaseListModel<UserCouponListModel>>

    //优惠券发送
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @POST("crm/marketing/coupon/v1/user_coupon/issue")
    suspend fun couponSend(@Body params: Map<String, Any?>): BaseModel<Any>

    //优惠券派发列表
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    @POST("crm/marketing/v1/user_coupon/send/list")
    suspend fun getCouponSendList(@Body params: Map<String, Any?>): BaseModel<CouponSendListModel>

    // 通过客户id 查询是否属于本店
    @GET("crm/v1/crm_user/check_coupon/query")
    @Headers("secret:crm", "url_key:domain_api_disoo")
    suspend fun checkUserIsBelongShop(@QueryMap params: Map<String, Any?>): BaseModel<Any>

    //扫码顾客crmId
    @Headers("secret:crm", "url_key:domain_api_disoo")
    @GET("crm/v1/crm_user/scan_qrcode/{crm_user_id}")
    suspend fun scanUserQRCode(@Path("crm_user_id") orderId: String): BaseModel<Any>

    /**
     * 优惠券信息: a coupon's definition by its id.
     */
    @GET("crm/marketing/v1/coupon/detail")
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    suspend fun getCouponInfo(@Query("coupon_id") couponId: String): BaseModel<CouponInfoModel>

    /**
     * 已发券数量: how many coupons the shop has sent the customer.
     */
    @GET("crm/marketing/v1/user_coupon/send/count")
    @Headers("secret:crm_marketing", "url_key:domain_api_disoo")
    suspend fun getUserSentCouponCount(@QueryMap params: Map<String, Any?>): BaseModel<CountModel>
}

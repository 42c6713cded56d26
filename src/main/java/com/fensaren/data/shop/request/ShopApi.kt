/*
 * Declares the Retrofit suspend endpoints for shop data. These cover shop details and lists, user
 * permissions, versions, staff roles and accounts, per-shop settings (delivery, kiosk, attendance,
 * payment, report, operate), subscription prices, delivery platforms, the online-order entry and
 * third-party terminals. Shop and supplier ids travel as path segments or query parameters, while
 * most POST calls send a `Map` body serialized by the configured converter. Every response is
 * wrapped in `BaseModel`, whose code the caller must check. Each endpoint attaches one of three
 * `secret` header values together with the same `url_key` header. `updateShopInfo` is the call
 * that the repository extension wraps with error reporting.
 */
package com.fensaren.data.shop.request

import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.DeliveryPlatformListModel
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.data.shop.model.KioskSettingModel
import com.fensaren.data.shop.model.OnlineOrderEntryConfigModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.ReportSettingModel
import com.fensaren.data.shop.model.ShopAccountListModel
import com.fensaren.data.shop.model.ShopDishQuantityModel
import com.fensaren.data.shop.model.ShopModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.model.ShopRoleListModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.model.SupplierShopsModel
import com.fensaren.data.shop.model.UserPermission
import com.fensaren.data.subscription.model.SubscriptionPriceModel
import com.fensaren.project_common.model.BaseModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * `getPaymentConfiguration` and `getShopPaymentSetting` hit the same path but decode into
 * different models, so each caller only sees the fields its own model maps.
 * `upsertThirdPartyTerminal` posts a whole model object rather than a map. A `Map<String, Any>`
 * argument, such as the repository passes to `updateShopInfo`, is accepted for a `Map<String,
 * Any?>` parameter because `Map` is covariant in its value type.
 */
@JvmSuppressWildcards
interface ShopApi {
    /**
     * 获取店铺信息
     */
    @POST("o2oms/merchant/v3/shop/detail/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getShopInfoById(@Body params: Map<String, Any?>): BaseModel<ShopsItemModel>

    /**
     * 当前账号的门店列表: the shops the signed-in account works on.
     */
    @GET("o2oms/merchant/v3/shop/list/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getStoreList(): BaseModel<List<ShopsItemModel>>

    /**
     * 查询账户下的所有店铺及店铺信息
     */
    @GET("o2oms/merchant/v2/shop_setting_list/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getSupplierShops(
        @Query("supplier_id") supplierId: String
    ): BaseModel<SupplierShopsModel>

    /**
     * 查询用户权限
     */
    @GET("o2oms/user/v2/permission/query")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun queryPermission(
        @Query("shop_id") shopId: String,
        @Query("device_type") deviceType: String
    ): BaseModel<UserPermission>

    /**
     * 获取店铺版本号
     */
    @POST("sms/mpms/v1/shop_version/list")
    @Headers("secret:sms", "url_key:domain_api_disoo")
    suspend fun getShopVersion(@Body params: Map<String, Any?>): BaseModel<ShopVersionModel>

    /**
     * 更新店铺信息
     */
    @POST("o2oms/merchant/v2/base_info/update")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun updateShopInfo(
        @Body params: Map<String, Any?>
    ): BaseModel<ShopModel>

    /**
     * 获取店铺员工列表
     */
    @POST("sms/mpms/v1/user_role/list")
    @Headers("secret:sms", "url_key:domain_api_disoo")
    suspend fun getShopRoleList(@Body params: Map<String, Any?>): BaseModel<ShopRoleListModel>

    /**
     * 获取店铺账号列表
     */
    @GET("o2oms/user/v2/account/shop_accounts/{shop_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getShopAccountList(@Path("shop_id") shopId: String): BaseModel<ShopAccountListModel>

    /**
     * 获取店铺菜品数
     */
    @GET("orderpin/dishes/b/v1/dishes/count/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShopDishQuantity(@Path("shop_id") shopId: String): BaseModel<ShopDishQuantityModel>

    /**
     * 获取配送设置
     */
    @GET("o2oms/merchant/v2/delivery_setting/{shop_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getDeliverySetting(@Path("shop_id") shopId: String): BaseModel<DeliverySettingModel>

    /**
     * 获取供货商管理数据
     */
    @GET("o2oms/merchant/v1/supplier_manage/{supplier_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getShopSupplierManageModel(@Path("supplier_id") supplier_id: String): BaseModel<ShopSupplierManageModel>

    /**
     * 获取店铺设置
     * */
    @GET("o2oms/merchant/v2/shop_setting/{shop_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getShopSetting(@Path("shop_id") shopId: String): BaseModel<ShopSettingModel>

    /**
     * 获取KIOSK设置
     * */
    @GET("orderpin/merchant_operation/v1/kiosk/get_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getKioskSetting(@Path("shop_id") shopId: String): BaseModel<KioskSettingModel>

    /**
     * 获取店铺考勤设置
     */
    @GET("orderpin/merchant_operation/v1/attendance_setting/get_by_shop/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShopAttendanceSetting(@Path("shop_id") shopId: String): BaseModel<AttendanceSettingModel>


    /**
     * 获取支付配置信息
     */
    @GET("orderpin/merchant_operation/v1/payment_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPaymentConfiguration(@Path("shop_id") shopId: String): BaseModel<PaymentConfigurationModel>

    /**
     * 获取报表配置
     */
    @GET("orderpin/merchant_operation/v1/report_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getReportSetting(@Path("shop_id") shopId: String): BaseModel<ReportSettingModel>

    /**
     * 获取运营设置
     */
    @GET("orderpin/merchant_operation/v1/operate_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOperateSetting(@Path("shop_id") shopId: String): BaseModel<ShopOperateSettingModel>

    /**
     * 初始化运营设置
     */
    @POST("orderpin/merchant_operation/v1/operate_setting/init")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun initShopOperateSetting(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * 运营设置-更新数据接口
     */
    @POST("orderpin/merchant_operation/v1/operate_setting/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateOperateSetting(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * 获取支付设置
     */
    @GET("orderpin/merchant_operation/v1/payment_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShopPaymentSetting(@Path("shop_id") shopId: String): BaseModel<ShopPaymentSettingModel>

    /**
     * 更新支付参数配置
     */
    @POST("orderpin/merchant_operation/v1/payment_setting/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updatePaymentConfiguration(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * 更新报表配置请求
     */
    @POST("orderpin/merchant_operation/v1/report_setting/cycle_time/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateReportSetting(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * 获取平台订阅价格信息
     */
    @GET("sms/mpms/v1/global_version/price/query")
    @Headers("secret:sms", "url_key:domain_api_disoo")
    suspend fun getSubscriptionPriceInfo(): BaseModel<SubscriptionPriceModel>

    /**
     * 获取三方配送平台列表
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/country/thirdparty_platform/query")
    suspend fun getDeliveryPlatformList(@Body params: Map<String, Any?>): BaseModel<DeliveryPlatformListModel>

    /**
     * 获取在线下单入口配置
     */
    @POST("orderpin/delivery/v1/shop/shop_setting_query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOnlineOrderEntryConfig(@Body params: Map<String, Any?>): BaseModel<OnlineOrderEntryConfigModel>

    /**
     * 获取第三方终端设备列表
     */
    @POST("orderpin/merchant_operation/device_manage/v1/third_party_terminal/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getThirdPartyTerminalList(@Body params: Map<String, Any?>): BaseModel<ThirdPartyTerminalListModel>

    /**
     * 新增或编辑三方终端设备
     */
    @POST("orderpin/merchant_operation/device_manage/v1/third_party_terminal/upsert")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun upsertThirdPartyTerminal(@Body model: ThirdPartyTerminalItemModel): BaseModel<Any>

    /**
     * 删除第三方终端设备
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/device_manage/v1/third_party_terminal/delete")
    suspend fun deleteThirdPartyTerminal(@Body params: Map<String, Any?>): BaseModel<Any>
}

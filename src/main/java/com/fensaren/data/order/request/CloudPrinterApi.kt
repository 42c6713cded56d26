/*
 * Declares Retrofit suspend calls that list cloud printers and send print jobs for dishes orders,
 * delivery orders, labels and reports. Each call posts a Map built by the caller as its request
 * body, and the Retrofit converter encodes it. Only the printer list returns a typed payload.
 * Every print call returns BaseModel<Any>, so callers can read only the wrapper's own fields.
 */
package com.fensaren.data.order.request

import com.fensaren.data.order.model.cloud_print.CloudPrinterListModel
import com.fensaren.project_common.model.BaseModel

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Kotlin would otherwise give the Map<String, Any?> parameters a wildcard value type in their JVM
 * signatures, and Retrofit rejects parameter types that contain wildcards.
 */
@JvmSuppressWildcards
interface CloudPrinterApi {

    /**
     *  获取打印机列表
     */
    @POST("orderpin/printer/v1/cloud_printer/list")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    suspend fun getCloudPrinterList(
        @Body params: Map<String, Any?>
    ): BaseModel<CloudPrinterListModel>

    /**
     * 打印订单
     */
    @POST("o2oms/dishes_order/v2/order/print")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    suspend fun printOrder(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    /**
     * Takes the same kind of body and the same headers as printOrder but posts to the delivery
     * path, so the caller picks the order family by choosing the method.
     */
    @POST("o2oms/delivery/v1/order/print")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    suspend fun printDeliveryOrder(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    /**
     * 打印标签小票
     */
    @POST("orderpin/order/b/v3/printer/label/print")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    suspend fun printTag(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    /**
     * This is the delivery-side counterpart of printTag. It uses the same secret header but posts
     * under orderpin/delivery instead of orderpin/order.
     */
    @POST("orderpin/delivery/b/v1/printer/label/print")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    suspend fun deliveryPrintTag(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>

    /**
     * 报告打印
     */
    @POST("orderpin/report/v1/report/print")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    suspend fun printReport(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>


    /**
     * It has the same headers and body shape as printReport but posts to the v2 report path.
     * Callers choose between the two paths by choosing the method.
     */
    @POST("orderpin/report/v2/report/print")
    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    suspend fun newPrintReport(
        @Body params: Map<String, Any?>
    ): BaseModel<Any>
}

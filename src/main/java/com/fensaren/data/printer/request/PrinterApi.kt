/*
 * Declares the Retrofit endpoints for printer test prints, cloud printer listing and QR printing,
 * order and delivery print-content queries, receipt template settings and local printer info.
 * Every method sends the same two static headers and returns its payload wrapped in BaseModel. All
 * methods but queryReceiptSetting POST a free-form map as the request body. queryReceiptSetting is
 * a GET that puts the shop id in the path.
 */
package com.fensaren.data.printer.request

import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.data.printer.model.LocalPrinterModel
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Keeps the Map<String, Any?> parameters free of Java wildcards in the generated signatures, so
 * Retrofit's reflection sees exactly the declared parameter types.
 */
@JvmSuppressWildcards
interface PrinterApi {


    @POST("orderpin/printer/v1/store_receipts_template_setting/print_test")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printerTest(@Body params: Map<String, Any?>): BaseModel<Any>

    @POST("orderpin/printer/v1/cloud_printer/print_qr_code")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun cloudPrintQRCode(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * Print content comes back as an untyped mutable map, so callers read the keys themselves; the
     * order-side query below uses the same shape under a different path.
     */
    @POST("orderpin/delivery/b/v1/order/print_content/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryDeliveryPrintContent(@Body params: Map<String, Any?>): BaseModel<MutableMap<String, Any>>

    @POST("orderpin/order/b/v3/printer/print_content/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryPrintContent(@Body params: Map<String, Any?>): BaseModel<MutableMap<String, Any>>

    @POST("orderpin/printer/v1/cloud_printer/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryCloudPrinter(@Body params: Map<String, Any?>): BaseModel<CloudPrinterModel>

    /**
     * The only GET endpoint here: the shop id is substituted into the path segment instead of
     * being sent in a body.
     */
    @GET("orderpin/printer/v1/store_receipts_template_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryReceiptSetting(@Path("shop_id") shopId: String): BaseModel<ReceiptTemplateModel>

    @POST("orderpin/printer/v1/store_receipts_template_setting/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun saveReceiptSetting(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * The template detail lives under the v2 path and returns NewReceiptTemplateModel, while the
     * v1 setting query above returns ReceiptTemplateModel.
     */
    @POST("orderpin/printer/v2/receipts_template/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryReceiptsTemplateDetail(@Body params: Map<String, Any?>): BaseModel<NewReceiptTemplateModel>

    @POST("orderpin/printer/v1/local_printer/printer_info/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryLocalPrinterSetting(@Body params: Map<String, Any?>): BaseModel<LocalPrinterModel>

    @POST("orderpin/printer/v1/local_printer/printer_info/upload")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun uploadLocalPrinterSetting(@Body params: Map<String, Any?>): BaseModel<Any>
}

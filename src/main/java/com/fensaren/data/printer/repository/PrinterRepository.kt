/*
 * Stores and looks up printer records through PrinterDao, and fetches receipt data and templates
 * from PrinterApi to hand them to ReceiptLayoutBuilder. printReceipt calls fetchReceiptInfo first
 * and requests the template only if that succeeded, then prints once per copy only when both
 * results are present. Both fetch helpers rename "kitchen_remove_dish" to "food_back" before
 * building their request maps. They turn a nonzero code or null data into a failed Result holding
 * a CommonApiException.
 */
package com.fensaren.data.printer.repository

import app.receipt.PrinterConnectionManager
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.request.PrinterApi
import com.fensaren.export_db.dao.PrinterDao
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.NetSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.printer.model.ReceiptLayoutBuilder
import app.common.LocaleHelper

/**
 * printerApi is internal rather than private, so code in the same module can reach the API
 * directly.
 */
class PrinterRepository(private val printerDao: PrinterDao, internal val printerApi: PrinterApi) : NetSource {

    // Printer CRUD operations
    suspend fun savePrinter(printer: PrinterEntity) {
        printerDao.insertPrinter(printer)
    }

    suspend fun deletePrinter(printerId: Int) {
        printerDao.deletePrinterById(printerId)
    }


    /**
     * Deletes the row matched by shopId and printerId through the serial-number query, then
     * disconnects that printerId through PrinterConnectionManager.
     */
    suspend fun updateTemplate(shopId: String, printerId: String) {
        printerDao.deletePrinterBySn(shopId, printerId)

        PrinterConnectionManager.disconnect(printerId)
    }



    suspend fun findByShop(shopId: String) = printerDao.getPrintersByShopId(shopId)

    suspend fun findPrinterById(printerId: Int) = printerDao.getPrinterById(printerId)

    suspend fun findByShopAndType(shopId: String, type: String) = printerDao.getPrinterBySn(shopId, type)

    /**
     * Uses the fixed command type "universal_receipt" as the lookup key.
     */
    suspend fun findUniversalReceipt(shopId: String) = printerDao.getPrinterByCommandType(shopId, "universal_receipt")

    /**
     * Fetches the receipt data and its template, then prints the receipt [copies] times.
     * [onGetDataError] is called when either request fails.
     */
    suspend fun printReceipt(
        shopId: String,
        orderId: String = "",
        receiptType: String,
        printCondition: String = "",
        extendId: String = "",
        printer: PrinterEntity,
        copies: Int = 1,
        setting: KitchenSetting? = null,
        isRunOnMainThread:Boolean = false,
        onGetDataError: (() -> Unit)? = null
    ) {
        // Current app language
        val currentLocale = LocaleHelper.getLanguage()

        // Get receipt data from API
        val receiptInfoResult = fetchReceiptInfo(
            shopId = shopId,
            receiptType = receiptType,
            orderId = orderId,
            printCondition = printCondition,
            extendId = extendId,
            locale = currentLocale,
            isRunOnMainThread
        )

        var orderInfo: Map<String, Any?>? = null
        var templateInfo: Any? = null

        if (receiptInfoResult.isSuccess) {
            orderInfo = receiptInfoResult.getOrNull()
            // Get receipt template
            val templateResult = fetchReceiptTemplate(shopId, receiptType)

            if (templateResult.isSuccess) {
                templateInfo = templateResult.getOrNull()
            } else if (templateResult.exceptionOrNull() != null && onGetDataError != null){
                onGetDataError()
            }
        }
        // A successful result carries no exception, so onGetDataError fires at most once per call,
        // from either this check or the template check.
        if (receiptInfoResult.exceptionOrNull() != null && onGetDataError != null) {
            onGetDataError()
        }

        // Check if we have both order info and template
        if (orderInfo != null && templateInfo != null) {
            // Print the receipt multiple times based on copies
            repeat(copies) {
                // If copies is zero or negative, repeat runs no times and nothing prints. The cast
                // of templateInfo throws ClassCastException at runtime if the template API
                // returned another type.
                ReceiptLayoutBuilder.printOrder(orderInfo as Map<String, Any>, templateInfo as NewReceiptTemplateModel, printer, setting)
            }
        }
    }

    private suspend fun fetchReceiptInfo(
        shopId: String,
        receiptType: String,
        orderId: String,
        printCondition: String,
        extendId: String,
        locale: String,
        isRunOnMainThread: Boolean
    ): Result<Map<String, Any?>> {
        // The server knows removed kitchen dishes as "food_back". The same rename is repeated in
        // fetchReceiptTemplate so both requests ask for the same type.
        val type = if (receiptType == "kitchen_remove_dish") {
            "food_back"
        } else {
            receiptType
        }

        val map = mutableMapOf<String, Any?>(
            "shop_id" to shopId,
            "receipt_type" to type,
        )

        // Empty strings are left out of the request. With all defaults, only shop_id, receipt_type
        // and a non-empty language are sent.
        if (orderId.isNotEmpty()) {
            map["order_id"] = orderId
        }
        if (printCondition.isNotEmpty()) {
            map["print_condition"] = printCondition
        }
        if (extendId.isNotEmpty()) {
            map["extend_id"] = extendId
        }
        if (locale.isNotEmpty()) {
            map["language"] = locale
        }

        var model = if (isRunOnMainThread) {
            withContext(Dispatchers.IO) {
                printerApi.queryPrintContent(map)
            }
        } else {
            withContext(Dispatchers.IO) {
                printerApi.queryPrintContent(map)
            }
        }


        // Flattens the response. dishes_items is kept only if it is a List, and the entries of
        // other_info and fare are merged into the top level. fare is merged last, so a key in both
        // wins from fare; for example, other_info total=1 and fare total=2 gives total=2. Sections
        // of any other shape are dropped silently.
        return if (model.code == 0 && model.data != null) {
            val result = mutableMapOf<String, Any?>()
            // Safe type casting with null checks
            model.data?.get("dishes_items")?.let { dishesItems ->
                if (dishesItems is List<*>) {
                    result["dishes_items"] = dishesItems
                }
            }
            (model.data?.get("other_info") as? Map<String, Any?>)?.let { otherInfo ->
                result.putAll(otherInfo)
            }
            (model.data?.get("fare") as? Map<String, Any?>)?.let { fare ->
                result.putAll(fare)
            }

            Result.success(result)
        } else {
            // The failure carries a bare CommonApiException with nothing from the response
            // attached.
            Result.failure(CommonApiException())
        }
    }

    private suspend fun fetchReceiptTemplate(shopId: String, receiptType: String): Result<Any> {
        val type = if (receiptType == "kitchen_remove_dish") {
            "food_back"
        } else {
            receiptType
        }

        val map = mutableMapOf<String, Any?>(
            "shop_id" to shopId,
            "template_type" to type,
        )

        var model = withContext(Dispatchers.IO) {
            printerApi.queryReceiptsTemplateDetail(map)
        }
        return if (model.code == 0 && model.data != null) {
            // Returned untyped; printReceipt casts it to NewReceiptTemplateModel.
            Result.success(model.data!!)
        } else {
            Result.failure(CommonApiException())
        }

    }
}

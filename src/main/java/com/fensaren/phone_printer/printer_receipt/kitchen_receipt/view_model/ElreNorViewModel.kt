/*
 * Keeps the editing state for a kitchen receipt setup: quantities for three kitchen paper types,
 * whether all products or a chosen id list are printed, and an optional remark. loadReceipt fills
 * this state from an incoming ElreNorModel, and setQuantities, updateSelection and printReceipt
 * change it; printReceipt opens the product picker with the current choice. submitReceipt or
 * finishWithReceiptId then put an ElreNorModel on an Intent under "result" and finish the
 * activity.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.lorderex.PrinterRouter
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.bluetooth_printer.printer.model.ElreNorModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ElreNorViewModel @Inject constructor() : ViewModel() {

    /**
     * Chosen product ids, kept between picker round trips; set to null when all products are
     * printed.
     */
    private var spuList: List<String>? = null
    var editMode = false
        private set
    /**
     * Stays -1 until loadReceipt supplies an id.
     */
    private var receiptId = -1;

    // 定义不同类型厨房小票
    val deliveryReceipt = OrderReceiptModel(PaperType.kitchen_delivery, 0)
    val removeDishReceipt = OrderReceiptModel(PaperType.kitchen_remove_dish, 0)
    val preparationReceipt = OrderReceiptModel(PaperType.kitchen_preparation, 0)

    /**
     * Starts true, so all products are printed unless the picker or a loaded model says otherwise.
     */
    val printAllProducts = mutableStateOf(true)
    val remarkEnabled = mutableStateOf(false)
    val remark = mutableStateOf("")

    fun setPreparationQuantity(quantityState: Int) {
        preparationReceipt.quantity = quantityState
    }

    fun finishWithReceiptId(activity: Activity) {
        activity.setResult(Activity.RESULT_OK, Intent().apply {
            // Sends back only the id, with no receipts.
            putExtra("result", ElreNorModel(receiptId, listOf(), false))
        })
        activity.finish()
    }

    fun loadReceipt(elreNorModel: ElreNorModel?) {
        elreNorModel?.let { model ->
            receiptId = model.id
            // An id of 5 turns on edit mode; -1 leaves it off.
            editMode = receiptId >= 0
            // Paper types other than these three are ignored, and a repeated type overwrites the
            // earlier quantity.
            model.receiptList.forEach {
                when (it.pagerType) {
                    PaperType.kitchen_delivery -> deliveryReceipt.quantity = it.quantity

                    PaperType.kitchen_remove_dish -> removeDishReceipt.quantity = it.quantity

                    PaperType.kitchen_preparation -> preparationReceipt.quantity = it.quantity

                    else -> {}
                }
            }
            printAllProducts.value = model.isPrintAllProducts
            spuList = model.spuList
            // A blank remark leaves remarkEnabled false and keeps remark's current value.
            remarkEnabled.value = !model.remark.isNullOrBlank()
            if (remarkEnabled.value) {
                remark.value = model.remark ?: ""
            }
        }
    }

    fun submitReceipt(activity: Activity) {
        val receiptList = mutableListOf<OrderReceiptModel>()
        // A receipt is included only when its quantity is above 0, in the order delivery,
        // preparation, remove-dish.
        if (deliveryReceipt.quantity > 0) {
            receiptList.add(deliveryReceipt)
        }
        if (preparationReceipt.quantity > 0) {
            receiptList.add(preparationReceipt)
        }
        if (removeDishReceipt.quantity > 0) {
            receiptList.add(removeDishReceipt)
        }
        var remarkString: String? = null
        var isPrintAllProducts = false
        var spuList: List<String>? = null
        // Remark and product choice are sent only with a preparation or remove-dish receipt; a
        // delivery-only setup sends a null remark, false and a null list.
        if (preparationReceipt.quantity > 0 || removeDishReceipt.quantity > 0) {
            remarkString = if (remarkEnabled.value) remark.value else null

            isPrintAllProducts = printAllProducts.value
            spuList = if (!isPrintAllProducts) this.spuList else null
        }
        activity.setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("result", ElreNorModel(receiptId, receiptList, isPrintAllProducts, spuList, remarkString))
        })
        activity.finish()
    }

    fun setQuantities(preparationReceipt: Int, removeDishReceiptQuantity: Int) {
        this.preparationReceipt.quantity = preparationReceipt
        removeDishReceipt.quantity = removeDishReceiptQuantity

        // With both counts at 0, submitReceipt would drop the remark anyway, so the toggle is
        // switched off.
        if (preparationReceipt == 0 && removeDishReceiptQuantity == 0) {
            remarkEnabled.value = false
        }
    }

    fun printReceipt(activity: Activity) {
        // Passes no id list when all products are printed.
        PrinterRouter.openElreNorSelect(activity, printAllProducts.value, if (printAllProducts.value) null else spuList?.let { ArrayList(it) })
    }

    fun updateSelection(isPrintAllProduct: Boolean, spuList: List<String>?) {
        printAllProducts.value = isPrintAllProduct

        if (isPrintAllProduct) {
            this.spuList = null
        } else {
            // A null list keeps the previously chosen ids.
            spuList?.let { this.spuList = it }
        }
    }
}

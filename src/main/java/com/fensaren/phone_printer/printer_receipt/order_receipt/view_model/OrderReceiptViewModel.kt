/*
 * Keeps one receipt entry per paper type, all starting at quantity zero, as Compose-observable
 * list state. updateQuantities writes a caller's chosen quantities onto these entries in place.
 * finishWithSelectedReceipts then hands back only the entries with a positive quantity to the
 * calling activity and closes it. Unless updateQuantities runs first, every quantity is still
 * zero, so the result list is empty.
 */
package com.fensaren.phone_printer.printer_receipt.order_receipt.view_model

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class OrderReceiptViewModel @Inject constructor() : ViewModel() {

    /**
     * Eight entries, each paper type listed once, so the first() lookup in updateQuantities finds
     * exactly one match per type.
     */
    val orderReceiptModels = mutableStateListOf(
        OrderReceiptModel(pagerType = PaperType.customer_dine_in, quantity = 0),
        OrderReceiptModel(pagerType = PaperType.customer_take_away, quantity = 0),
        OrderReceiptModel(pagerType = PaperType.customer_delivery, quantity = 0),
        OrderReceiptModel(pagerType = PaperType.customer_self_pick_up, quantity = 0),
        OrderReceiptModel(pagerType = PaperType.customer_self_delivery, quantity = 0),
        OrderReceiptModel(pagerType = PaperType.pre_checkout, quantity = 0),
        OrderReceiptModel(pagerType = PaperType.checkout, quantity = 0),
        OrderReceiptModel(pagerType = PaperType.report, quantity = 0),
    )

    // Copies each given quantity onto the entry of the same paper type; throws if a type is not listed.
    fun updateQuantities(paramsOrderReceiptList: ArrayList<OrderReceiptModel>) {
        // If one type appears twice in the parameter list, the later quantity overwrites the
        // earlier.
        paramsOrderReceiptList.forEach { paramModel ->
            orderReceiptModels.first { it.pagerType == paramModel.pagerType }.quantity = paramModel.quantity
        }
    }

    fun finishWithSelectedReceipts(activity: Activity) {
        // With only dine-in set to 2, "result" holds a one-element list; with all zero, RESULT_OK
        // still carries an empty list.
        activity.setResult(
            Activity.RESULT_OK, Intent().putExtra(
                "result",
                ArrayList(orderReceiptModels.filter { it.quantity > 0 })
            )
        )
        // setResult runs before finish so the result is in place when the activity closes.
        activity.finish()
    }
}

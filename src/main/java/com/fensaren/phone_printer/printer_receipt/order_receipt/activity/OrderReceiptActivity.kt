/*
 * Shows the order receipt screen: a list of order receipt models, held in a field marked for
 * router injection as order_receipt_list, goes to the activity-scoped view model, then the Compose
 * page is set as content.
 */
package com.fensaren.phone_printer.printer_receipt.order_receipt.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel
import com.fensaren.phone_printer.printer_receipt.order_receipt.ui.page.OrderReceiptPage
import com.fensaren.phone_printer.printer_receipt.order_receipt.view_model.OrderReceiptViewModel
import com.therouter.router.Autowired
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class OrderReceiptActivity(
    @Autowired(name = "order_receipt_list")
    var orderReceiptList: ArrayList<OrderReceiptModel> = ArrayList()
) : Hilt_OrderReceiptActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val orderReceiptViewModel: OrderReceiptViewModel by viewModels()
        // This runs before setContent, so the quantities are in place before the first
        // composition; if nothing fills the field, the default empty list is passed.
        orderReceiptViewModel.updateQuantities(orderReceiptList)
        setContent {
            OrderReceiptPage()
        }
    }
}

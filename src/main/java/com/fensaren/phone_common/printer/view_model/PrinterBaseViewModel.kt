/*
 * Abstract ViewModel that holds the repositories a printer screen uses, shared print text fields
 * and status flags for subclasses to fill and update.
 */
package com.fensaren.phone_common.printer.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository

import kotlinx.coroutines.flow.MutableStateFlow

abstract class PrinterBaseViewModel(
    val printerRepository: PrinterRepository,
    val cloudPrinterRepository: CloudPrinterRepository,
    val userRepository: UserRepository,
    val shopRepository: ShopRepository,
    val orderRepository: OrderRepository,
    val tableRepository: TableRepository?,
    val onlinePayRepository: OnlinePayRepository
) : ViewModel() {

    /**
     * Typed Any? and starting at null, so collectors must check or cast whatever a subclass emits.
     */
    val stateFlow = MutableStateFlow<Any?>(null)

    /**
     * These are plain vars, not observable state, so changing them alone triggers no
     * recomposition.
     */
    var title = ""
    var subtitle = ""
    var header = ""
    var footer = ""
    var note = ""

    /**
     * Compose state, so composables reading .value recompose when it changes. Both flags start
     * false.
     */
    val isProcessing = mutableStateOf(false)
    val isPrinting = mutableStateOf(false)
}

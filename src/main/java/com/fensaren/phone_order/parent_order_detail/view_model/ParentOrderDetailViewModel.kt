/*
 * Extends the printer base ViewModel with Compose state for an order detail screen. That state
 * holds the order, shop, user and payment objects, flags for printing, changing, cancelling, paid
 * status and refunding, remark and table text, and separate load states for order and shop. Every
 * state here begins empty, false, null or NoLoading until other code writes it. The injected
 * repositories are forwarded to the base class, except the schedule source, which stays a private
 * property of this class.
 */
package com.fensaren.phone_order.parent_order_detail.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.fensaren.data.change_schedule.repository.ChangeScheduleNetSource
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Arguments reach the base class in that class's own parameter order, with null in the sixth slot,
 * so this constructor's order does not need to match it.
 */
@HiltViewModel
class ParentOrderDetailViewModel @Inject constructor(
    orderRepository: OrderRepository,
    shopRepository: ShopRepository,
    userRepository: UserRepository,
    cloudPrinterRepository: CloudPrinterRepository,
    printerRepository: PrinterRepository,
    private val changeScheduleRepository: ChangeScheduleNetSource,
    onlinePayRepository: OnlinePayRepository
) : PrinterBaseViewModel(
    printerRepository,
    cloudPrinterRepository,
    userRepository,
    shopRepository,
    orderRepository,
    null,
    onlinePayRepository,
) {

    val orderLoadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    val shopLoadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    /**
     * A StateFlow ignores a value equal to its current one, so setting Unit twice in a row
     * notifies collectors only once.
     */
    val refreshFlow: MutableStateFlow<Unit?> = MutableStateFlow(null)

    val order: MutableState<Any?> = mutableStateOf(null)

    val shop: MutableState<Any?> = mutableStateOf(null)

    val user: MutableState<Any?> = mutableStateOf(null)

    val isPrintable: MutableState<Boolean> = mutableStateOf(false)

    val isChangeable: MutableState<Boolean> = mutableStateOf(false)

    val remark: MutableState<String> = mutableStateOf("")

    val tableNo: MutableState<String> = mutableStateOf("")

    val isCancelable: MutableState<Boolean> = mutableStateOf(false)

    val isPaid: MutableState<Boolean> = mutableStateOf(false)

    val isRefundable: MutableState<Boolean> = mutableStateOf(false)

    val payment: MutableState<Any?> = mutableStateOf(null)
}

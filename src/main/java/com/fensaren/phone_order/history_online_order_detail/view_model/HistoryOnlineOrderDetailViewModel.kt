/*
 * Holds screen state for a history online order detail page on top of PrinterBaseViewModel. That
 * base receives the injected order, shop, user, printer, cloud printer and online pay
 * repositories, with null in its sixth position. The fields here are Compose state and a flow for
 * the screen to observe and set: separate load states for the detail and for payment, a refresh
 * trigger, untyped holders for order, shop and user data, and a paying flag.
 */
package com.fensaren.phone_order.history_online_order_detail.view_model

import androidx.compose.runtime.mutableStateOf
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

@HiltViewModel
class HistoryOnlineOrderDetailViewModel @Inject constructor(
    orderRepository: OrderRepository,
    shopRepository: ShopRepository,
    userRepository: UserRepository,
    cloudPrinterRepository: CloudPrinterRepository,
    printerRepository: PrinterRepository,
    onlinePayRepository: OnlinePayRepository,
) : PrinterBaseViewModel(
    printerRepository,
    cloudPrinterRepository,
    userRepository,
    shopRepository,
    orderRepository,
    null,
    onlinePayRepository,
) {

    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    val payLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    val refreshFlow = MutableStateFlow<Unit?>(null)

    val orderDetail = mutableStateOf<Any?>(null)

    val shopInfo = mutableStateOf<Any?>(null)

    val userInfo = mutableStateOf<Any?>(null)

    val isPaying = mutableStateOf(false)


}

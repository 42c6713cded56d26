/*
 * Holds observable screen state on top of PrinterBaseViewModel, passing its six injected
 * repositories to the base constructor in the base's own order, with null as the fifth argument.
 * Every field is Compose MutableState except eventFlow, which is a StateFlow. Each value starts
 * empty, null, false or NoLoading, and nothing in this class changes any of them.
 */
package com.fensaren.phone_order.sub_order_detail.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import javax.inject.Inject

@HiltViewModel
class SubOrderDetailViewModel @Inject constructor(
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

    /**
     * Both load states start at NoLoading and are kept separate, so the two loads can be shown
     * independently.
     */
    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)
    val detailLoadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)
    /**
     * Null means no event yet. A StateFlow skips a value equal to its current one, so an event
     * equal to the last one is not delivered again.
     */
    val eventFlow = MutableStateFlow<EventModel<Any>?>(null)

    /**
     * Typed as Any?, so readers must cast before use.
     */
    val selectedOrder: MutableState<Any?> = mutableStateOf(null)
    val orderDetail: MutableState<Any?> = mutableStateOf(null)

    val isLoading = mutableStateOf(false)
    val isRefreshing = mutableStateOf(false)
    val isPaying = mutableStateOf(false)
    val isSubmitting = mutableStateOf(false)
    val errorMessage = mutableStateOf<String?>(null)
    private val isSelected = mutableStateOf(false)

    /**
     * Null means nothing is pending; otherwise it holds two strings plus the callback to run.
     */
    val pendingAction: MutableState<Triple<String, String, () -> Unit>?> = mutableStateOf(null)
}

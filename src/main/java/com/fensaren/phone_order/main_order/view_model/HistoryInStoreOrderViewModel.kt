/*
 * Holds the filter pills, search text and load state for a paged list of finished in-store orders,
 * and builds the paged query from them. Each filter group is a list of FilterModel pills, and
 * selectedPill turns the selected pill into one query value. loadOrderPage reads the current
 * user's shop id, the keyword and those three values at the moment it is called. pagingData calls
 * loadOrderPage only once, on its first read, so currentUser, the pills and searchKeyword must
 * already be set by then.
 */
package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.model.FilterModel
import com.fensaren.phone_order.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import app.order.query.buildPagedOrderParams

@HiltViewModel
class HistoryInStoreOrderViewModel @Inject constructor(
    val orderRepository: OrderRepository,
    val shopRepository: ShopRepository,
    val userRepository: UserRepository
) : ViewModel() {
    var currentUser: User? = null

    // ---------- Filters ----------

    var typeFilters: List<FilterModel> =
        listOf(
            FilterModel(R.string.common_all, value = "", isSelected = true, isDefault = true),
            FilterModel(R.string.order_type_takeaway, value = "take-away"),
            FilterModel(R.string.order_type_in_store, value = "in-store"),
            FilterModel(R.string.order_type_delivery, value = "merchant-delivered")
        )

    var payMethodFilters: List<FilterModel> =
        listOf(
            FilterModel(R.string.common_all, value = "", isSelected = true, isDefault = true),
            FilterModel(R.string.order_pay_method_online, value = "online"),
            FilterModel(R.string.order_pay_method_offline, value = "offline")
        )

    var statusFilters: List<FilterModel> =
        listOf(
            FilterModel(R.string.common_all, value = "", isSelected = true, isDefault = true),
            FilterModel(R.string.order_status_paid, value = "PAID"),
            FilterModel(R.string.order_status_refunded, value = "REFUNDED"),
            FilterModel(R.string.order_status_cancel, value = "CANCELLED")
        )

    /**
     * Returns the value of the first selected pill. It throws NoSuchElementException if no pill in
     * the list is selected, so each list must keep at least one selection; every list starts with
     * its "All" entry selected.
     */
    private fun selectedPill(list: List<FilterModel>) =
        list.first { it.isSelected }.value

    fun selectedType() = selectedPill(typeFilters)
    fun selectedStatus() = selectedPill(statusFilters)
    fun selectedPayMethod() = selectedPill(payMethodFilters)

    // ---------- State ----------

    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    val searchKeyword = mutableStateOf("")
    val orderIdQuery = mutableStateOf("")

    /**
     * A null currentUser passes an empty shop id. For statuses, the "All" pill's blank value
     * becomes ["PAID", "REFUNDED", "CANCELLED"], while picking the "REFUNDED" pill yields
     * ["REFUNDED"].
     */
    fun loadOrderPage() = orderRepository.buildPagedOrderParams(
        shopId = currentUser?.shopId ?: "",
        keyword = searchKeyword.value,
        orderTypes = selectedType(),
        // No status chosen: query every finished status
        statuses = selectedStatus().let { status ->
            if (status.isBlank()) listOf("PAID", "REFUNDED", "CANCELLED") else listOf(status)
        },
        paymentMethod = selectedPayMethod()
    )

    val pagingData by lazy { loadOrderPage() }

    val refreshTrigger = MutableStateFlow<Boolean?>(null)
}

/*
 * Holds the type and payment-method pills, search text and load state for a paged list of unpaid
 * orders, and builds the paged query from them. There is no status filter: loadUnpaidPage always
 * asks for the UNPAID status, together with the selected type and payment method, the keyword and
 * the current user's shop id. pagingData calls loadUnpaidPage only on its first read, so
 * currentUser and the pills must be set before that.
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
class UnpaidOrderViewModel @Inject constructor(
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

    /**
     * Throws NoSuchElementException if no pill is selected. If several pills are selected, the
     * first in list order wins.
     */
    private fun selectedPill(list: List<FilterModel>) =
        list.first { it.isSelected }.value

    private fun selectedType() = selectedPill(typeFilters)
    private fun selectedPayMethod() = selectedPill(payMethodFilters)

    // ---------- State ----------

    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    val searchKeyword = mutableStateOf("")
    val orderIdQuery = mutableStateOf("")

    /**
     * With both groups on "All", the query carries orderTypes "", paymentMethod "" and statuses
     * ["UNPAID"]. A null currentUser gives an empty shop id.
     */
    private fun loadUnpaidPage() = orderRepository.buildPagedOrderParams(
        shopId = currentUser?.shopId ?: "",
        keyword = searchKeyword.value,
        orderTypes = selectedType(),
        statuses = listOf("UNPAID"),
        paymentMethod = selectedPayMethod()
    )

    val pagingData by lazy { loadUnpaidPage() }

    val refreshTrigger = MutableStateFlow<Boolean?>(null)
}

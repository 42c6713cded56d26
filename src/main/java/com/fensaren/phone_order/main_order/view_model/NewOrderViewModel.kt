/*
 * Holds the filter pills, search text and load state for a paged list of orders, and builds the
 * filtered paged query from them. The type, status and source pill lists each give one value
 * through selectedPill. loadOrderPage passes these values along with the current user's shop id
 * and the keyword. pagingData runs loadOrderPage once, on its first read, so the user and the
 * filters must be set before then.
 */
package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.model.FilterModel
import com.fensaren.phone_order.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import app.order.query.buildPagedOrderFilterParams

@HiltViewModel
class NewOrderViewModel @Inject constructor(
    val orderRepository: OrderRepository,
    val userRepository: UserRepository
) : ViewModel() {
    var currentUser: User? = null

    // ---------- Filters ----------

    var typeFilters: List<FilterModel> =
        listOf(
            FilterModel(R.string.common_all, value = "", isSelected = true, isDefault = true),
            FilterModel(R.string.order_type_takeaway, value = "take-away"),
            FilterModel(R.string.order_type_in_store, value = "in-store"),
        )

    /**
     * Unlike the other groups, "All" is not the default here: UNCONFIRMED starts selected.
     * Choosing "All" sends a blank status rather than a list of statuses.
     */
    var statusFilters: List<FilterModel> =
        listOf(
            FilterModel(R.string.common_all, value = ""),
            FilterModel(R.string.order_status_unconfirmed, value = "UNCONFIRMED", isSelected = true, isDefault = true),
            FilterModel(R.string.order_status_confirmed, value = "CONFIRMED"),
            FilterModel(R.string.order_status_abnormal, value = "ABNORMAL"),
            FilterModel(R.string.order_status_cancel, value = "CANCELLED")
        )

    var sourceFilters: List<FilterModel> =
        listOf(
            FilterModel(R.string.common_all, value = "", isSelected = true, isDefault = true),
            FilterModel(R.string.order_source_customer, value = "user"),
            FilterModel(R.string.order_source_waiter, value = "merchant")
        )

    /**
     * Returns the first selected pill's value and throws NoSuchElementException when none is
     * selected. With the defaults it gives type "", status "UNCONFIRMED" and source "".
     */
    private fun selectedPill(list: List<FilterModel>) =
        list.first { it.isSelected }.value

    private fun selectedType() = selectedPill(typeFilters)
    private fun selectedStatus() = selectedPill(statusFilters)
    fun selectedSource() = selectedPill(sourceFilters)

    // ---------- State ----------

    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    val searchKeyword = mutableStateOf("")

    /**
     * statuses gets a single string here, not a list. A null currentUser gives an empty shop id.
     */
    fun loadOrderPage() = orderRepository.buildPagedOrderFilterParams(
        shopId = currentUser?.shopId ?: "",
        keyword = searchKeyword.value,
        orderTypes = selectedType(),
        statuses = selectedStatus(),
        sources = selectedSource()
    )

    val pagingData by lazy { loadOrderPage() }

    val refreshTrigger = MutableStateFlow<Boolean?>(null)
}

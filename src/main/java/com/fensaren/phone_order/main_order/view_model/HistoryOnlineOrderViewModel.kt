/*
 * Holds the filter pills, search text and load state for a paged list of finished online orders,
 * and builds the anchor-based order query from them. The scope, delivery-type and status pill
 * lists each give one value through selectedPill. loadOrderPage combines those values with the
 * current user's shop id and the keyword. pagingData is computed by loadOrderPage only on its
 * first read, so the user and the filters must be in place before then.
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
import app.order.query.buildAnchorOrderParams

@HiltViewModel
class HistoryOnlineOrderViewModel @Inject constructor(
    val orderRepository: OrderRepository,
    val shopRepository: ShopRepository,
    val userRepository: UserRepository
) : ViewModel() {
    var currentUser: User? = null

    /**
     * Starts with a single "All" pill whose value is "all", unlike the blank "All" values of the
     * other groups. That value is sent as the only element of platformList.
     */
    var scopeFilters: List<FilterModel> =
        mutableListOf(
            FilterModel(R.string.common_all, value = "all", isSelected = true, isDefault = true)
        )

    var deliveryTypeFilters: List<FilterModel> =
        listOf(
            FilterModel(R.string.common_all, value = "", isSelected = true, isDefault = true),
            FilterModel(R.string.delivery_type_self_delivery, value = "self_delivery"),
            FilterModel(R.string.delivery_type_self_pick_up, value = "self_pick_up"),
            FilterModel(R.string.delivery_type_platform_delivery, value = "platform_delivery")
        )


    var statusFilters: List<FilterModel> =
        listOf(
            FilterModel(R.string.common_all, value = "", isSelected = true, isDefault = true),
            FilterModel(R.string.order_completed, value = "completed"),
            FilterModel(R.string.order_cancelled, value = "cancelled")
        )

    private fun selectedPill(list: List<FilterModel>) =
        list.first { it.isSelected }.value

    private fun selectedStatus() = selectedPill(statusFilters)
    fun selectedDeliveryType() = selectedPill(deliveryTypeFilters)
    fun selectedScope() = selectedPill(scopeFilters)

    // ---------- State ----------

    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    val searchKeyword = mutableStateOf("")
    val orderIdQuery = mutableStateOf("")

    /**
     * A null currentUser gives an empty shop id. With every group on "All", the query gets
     * statusList ["cancelled", "completed"], deliveryMethod "" and platformList ["all"].
     */
    fun loadOrderPage() = orderRepository.buildAnchorOrderParams(
        shopId = currentUser?.shopId ?: "",
        keywords = searchKeyword.value,
        // No status chosen: query every finished status
        statusList = selectedStatus().let { status ->
            if (status.isBlank()) listOf("cancelled", "completed") else listOf(status)
        },
        deliveryMethod = selectedDeliveryType(),
        platformList = listOf(selectedScope())
    )

    val pagingData by lazy { loadOrderPage() }

    val refreshTrigger = MutableStateFlow<Boolean?>(null)
}

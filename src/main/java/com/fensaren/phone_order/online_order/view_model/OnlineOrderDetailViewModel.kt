/*
 * Keeps screen state for an online order's detail view in a Hilt-injected ViewModel. The tab index
 * and load state are Compose state, while the order number and title are plain strings.
 */
package com.fensaren.phone_order.online_order.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.phone_common.model.LoadState

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class OnlineOrderDetailViewModel @Inject constructor(
    private val orderRepository: OrderRepository
) : ViewModel() {

    val selectedTabIndex: MutableState<Int> = mutableStateOf(0)

    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    /**
     * This is a plain var, not Compose state, so assigning it does not trigger recomposition.
     */
    var orderNumber: String = ""

    var orderTitle: String = ""
}

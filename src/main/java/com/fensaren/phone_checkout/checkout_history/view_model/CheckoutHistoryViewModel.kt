/*
 * Loads the checkout history of one order for the current user's shop and holds it as Compose
 * state. loadOrders runs in viewModelScope, sets Loading, fetches the user, then fetches the
 * history by order id and shopId, and swaps in the items only when the response code is 0.
 */
package com.fensaren.phone_checkout.checkout_history.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.repository.checkoutHistoryList
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class CheckoutHistoryViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val checkoutRepository: CheckoutRepository,
) : ViewModel() {
    var loadState: LoadState by mutableStateOf(LoadState.NoLoading)

    val orders = mutableStateListOf<CheckoutHistoryModel>()

    fun loadOrders(orderId: String) {
        viewModelScope.launch {
            loadState = LoadState.Loading
            // With no user, nothing is fetched.
            userRepository.getUser()?.user?.let { user ->
                checkoutRepository.checkoutHistoryList(orderId, user.shopId)
                    .takeIf { it.code == 0 }
                    ?.data?.items.let { list ->
                        list?.let {
                            orders.apply {
                                // Clearing first makes a load replace the rows rather than add to
                                // them.
                                clear()
                                addAll(it)
                            }
                        }
                    }
            }
            // The state follows the list, not the response: no rows gives Error, yet a failed
            // fetch after an earlier load still gives Completed.
            loadState = if (orders.isNotEmpty()) LoadState.Completed else LoadState.Error
        }
    }
}

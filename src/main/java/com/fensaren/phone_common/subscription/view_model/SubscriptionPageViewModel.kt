/*
 * Holds screen state for a subscription page as a Hilt view model: a Compose-observable load state
 * and loading flag, three plain text fields and a StateHolder, with three repositories supplied
 * through the constructor.
 */
package com.fensaren.phone_common.subscription.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.subscription.repository.SubscriptionRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import state.StateHolder

@HiltViewModel
class SubscriptionPageViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val subscriptionRepository: SubscriptionRepository,
) : ViewModel() {
    /**
     * Update through .value so Compose observers see the change; reassigning the var swaps the
     * whole state object instead.
     */
    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val isLoading = mutableStateOf(false)
    /**
     * Plain strings rather than Compose state, so changing them does not by itself trigger
     * recomposition.
     */
    var title = ""
    var subtitle = ""
    var description = ""
    var stateHolder = StateHolder()
}

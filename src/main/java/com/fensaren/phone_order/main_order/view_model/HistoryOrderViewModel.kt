/*
 * Keeps Compose-observable state: a load state starting at NoLoading, a page number starting at 0
 * and an expanded flag starting false. It loads nothing itself and only exposes the injected
 * repositories.
 */
package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class HistoryOrderViewModel @Inject constructor(
    val userRepository: UserRepository,
    val shopRepository: ShopRepository
) : ViewModel() {

    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)

    val pageNumber = mutableStateOf(0)

    val expanded = mutableStateOf(false)
}

/*
 * Holds the repositories and shared UI state for the main screen, and on creation subscribes to
 * the connection validity stream. Each emitted value is passed to LogoutCollector, which may
 * cancel the stored job and trigger logout.
 */
package com.fensaren.phone_app.main.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.project_common.net.ConnectionValidity
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(
    val userRepository: UserRepository,
    val shopRepository: ShopRepository,
    val orderRepository: OrderRepository,
    val printerRepository: PrinterRepository
) : ViewModel() {

    /**
     * Written by callers and by LogoutCollector, which cancels it and resets it to null on an
     * "invalid" state.
     */
    var job: Job? = null

    val orderFlow = MutableStateFlow("order")

    val cache = mutableMapOf<Any, Any>()

    var isLoading = mutableStateOf(false)

    init {
        // Runs at construction, so the logout subscription exists as soon as the view model does;
        // calling startObserving again adds a second collector.
        startObserving()
    }

    // Collects the validity state for the lifetime of the view model
    fun startObserving() {
        viewModelScope.launch {
            // collect suspends this coroutine, so it ends only when viewModelScope is cancelled.
            ConnectionValidity.instance.getValidityState().collect(LogoutCollector(this@MainViewModel))
        }
    }

}

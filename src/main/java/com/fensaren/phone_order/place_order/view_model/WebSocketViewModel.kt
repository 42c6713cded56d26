/*
 * Keeps one AppWebSocketManager, built from the stored user's id and token, and passes its events
 * to the callback given to connect. Each connect replaces the previous manager. The socket closes
 * on disconnect or when the view model is cleared. A disconnect with the message "other device
 * login", outside unit tests, calls refreshUserAndShop with the logout title.
 */
package com.fensaren.phone_order.place_order.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import account.refreshUserAndShop

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.websocket.AppWebSocketManager
import com.fensaren.phone_common.websocket.model.WebSocketEventModel
import com.fensaren.phone_order.R

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class WebSocketViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository
) : ViewModel() {

    var webSocketManager: AppWebSocketManager? = null
    /**
     * Only the latest callback from connect gets events. It stays set after disconnect.
     */
    private var eventCallback: ((WebSocketEventModel) -> Unit)? = null

    // WebSocketManager回调
    private val webSocketCallback = object : AppWebSocketManager.WebSocketEventCallback {
        override fun onEvent(event: WebSocketEventModel) {
            eventCallback?.invoke(event)
        }

        override fun onDisconnected(message: String, isUnitTest: Boolean) {
            // Any other disconnect message is ignored.
            if (message == "other device login" && !isUnitTest) {
                refreshUserAndShop(
                    viewModel = this@WebSocketViewModel,
                    userRepository = userRepository,
                    shopRepository = shopRepository,
                    title = StringUtils.getString(R.string.account_logout)
                )
            }
        }
    }

    fun connect(eventCallback: (WebSocketEventModel) -> Unit) {
        this@WebSocketViewModel.eventCallback = eventCallback
        // The manager is replaced only after getUser returns. If it returns null, nothing changes
        // and any earlier connection stays open.
        viewModelScope.launch {
            userRepository.getUser()?.let {
                // Closing the old manager first keeps repeated connect calls to one open socket.
                webSocketManager?.disconnect()
                webSocketManager = AppWebSocketManager(it.user.userId, it.token)
                webSocketManager?.connect(webSocketCallback)
            }
        }
    }

    fun disconnect() {
        webSocketManager?.disconnect()
        webSocketManager = null
    }

    override fun onCleared() {
        // Closes the socket when the view model leaves its scope.
        disconnect()
        super.onCleared()
    }
}

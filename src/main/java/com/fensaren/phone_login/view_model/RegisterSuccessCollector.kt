/*
 * Listens for the web registration success event and feeds the new credentials into LoginViewModel
 * to log in automatically.
 */
package com.fensaren.phone_login.view_model

import com.fensaren.phone_common.login.model.LoginInfoModel
import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

class RegisterSuccessCollector(
    val viewModel: LoginViewModel
) : FlowCollector<EventModel<*>> {
    override suspend fun emit(value: EventModel<*>) {
        when (value.event) {
            "web_page_register_success" -> {
                (value.data as LoginInfoModel).let { loginInfoModel ->
                    viewModel.setUsername(loginInfoModel.username)
                    viewModel.setPassword(loginInfoModel.password)
                    // login reads the username and password set just above.
                    viewModel.login()
                }
            }
        }
    }
}

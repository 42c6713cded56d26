/*
 * Hosts the add payment terminal screen in Compose and ties its Hilt-provided view model to the
 * activity lifecycle.
 */
package com.fensaren.phone_app.payment.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.payment.terminal.AddPaymentTerminalPage
import com.fensaren.phone_app.payment.viewmodel.AddPaymentTerminalViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AddPaymentTerminalActivity : Hilt_AddPaymentTerminalActivity() {
    /**
     * Created lazily on first access.
     */
    val viewModel by viewModels<AddPaymentTerminalViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AddPaymentTerminalPage() }
        // Here that access happens, after setContent, and the view model then receives the
        // activity lifecycle events.
        lifecycle.addObserver(viewModel)
    }
}

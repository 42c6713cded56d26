/*
 * Gives subclasses a Compose entry point that layers a call-service notification view over their
 * screen content, and ties the activity-scoped notification view model to the lifecycle.
 * Observation starts in onResume and stops in onPause, so it runs only while the activity is in
 * the foreground.
 */
package com.fensaren.phone_common.manage.call_service_notification.activity

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.ui.Modifier
import com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel
import com.fensaren.phone_common.ui.base.BaseActivity
import page.CallServiceNotificationView

abstract class GlobalNotificationActivity : BaseActivity() {
    private val viewModel: CallServiceNotificationViewModel by viewModels()

    fun setComposeContent(
        parent: CompositionContext? = null,
        content: @Composable () -> Unit
    ) {
        setContent(parent) {
            Box(modifier = Modifier.fillMaxSize()) {
                content()
                // Placed after content in the Box, so it draws on top of the screen.
                CallServiceNotificationView()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.stopObserving()
    }

    override fun onResume() {
        super.onResume()
        viewModel.startObserving()
    }
}

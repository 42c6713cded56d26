/*
 * Holds the splash screen until the config status reports "success", then routes by login state. A
 * logged-out user is sent to the login screen. A logged-in user has the view model initialized
 * with this activity, is sent to the hardware self-test route, and the splash closes.
 */
package com.fensaren.phone_app.splash.activity

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.fensaren.phone_app.splash.view_model.SplashViewModel
import com.fensaren.project_common.config.MobConfig
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import app.login.PhoneLoginNavigator
import app.terminal.TerminalRoutes

@SuppressLint("CustomSplashScreen")
@AndroidEntryPoint
class SplashActivity : Hilt_SplashActivity() {
    override val isFullscreenSplash: Boolean = false

    private val viewModel: SplashViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeConfigStatus()
    }

    private fun observeConfigStatus() {
        lifecycleScope.launch {
            // Collection runs in lifecycleScope, so it stops when the activity is destroyed; each
            // collected value equal to "success" starts a new login check.
            MobConfig.status.collect { status ->
                if (status == "success") {
                    checkAndFinish()
                }
            }
        }

    }

    /**
     * 检查登录状态
     */
    private fun checkAndFinish() {
        lifecycleScope.launch {
            if (!viewModel.isLoggedIn()) {
                // 未登录：进入登录页
                PhoneLoginNavigator.navigateToLogin(true)
            } else {
                viewModel.initialize(this)
                TerminalRoutes.hardwareSelfTestRoute()
                finish()
            }
        }
    }
}

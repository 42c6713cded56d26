/*
 * Hosts the Compose login screen in a Hilt activity and reacts to login outcomes from the view
 * model. onCreate sets the content, starts observing events, then toasts any non-blank tips value.
 * A success event opens the hardware self-test route and closes the activity; any other event
 * becomes a localized message written to applyEntrance.
 */
package com.fensaren.phone_login.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.blankj.utilcode.util.ToastUtils
import com.google.accompanist.insets.ProvideWindowInsets
import com.fensaren.phone_login.R
import com.fensaren.phone_login.ui.page.LoginPage
import com.fensaren.phone_login.view_model.LoginViewModel
import com.therouter.router.Autowired
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import app.terminal.TerminalRoutes

/**
 * 登录页面
 */
@AndroidEntryPoint
class LoginActivity(
    @Autowired
    var tips: String = ""
) : Hilt_LoginActivity() {

    val viewModel: LoginViewModel by viewModels()

    override fun shouldTrackIdle(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            ProvideWindowInsets {
                LoginPage()
            }
        }

        observeEvents()

        // tips defaults to empty, so the toast appears only when a non-blank value is supplied.
        if (tips.isNotBlank()) {
            ToastUtils.showLong(tips)
        }
    }

    /**
     * 判断数据请求是否成功
     */
    private fun observeEvents() {
        viewModel.initEntrance()
        lifecycleScope.launch {
            // Collection stops whenever the activity drops below RESUMED and restarts on each
            // resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.eventFlow.collect {
                    // Null events are ignored.
                    it?.apply {
                        if (event == "login_success") {
                            TerminalRoutes.hardwareSelfTestRoute()
                            // Finishing keeps the login screen off the back stack after a
                            // successful login.
                            finish()
                        } else {
                            // Any unrecognized event code falls back to the generic server error
                            // text.
                            viewModel.applyEntrance.value = when (event) {
                                "incorrect_account" -> getString(R.string.login_error_username_password)
                                "unavailable_account" -> getString(R.string.login_unavailable_account)
                                "operation_to_frequent" -> getString(R.string.login_too_frequent)
                                "store_without_pos" -> getString(R.string.login_no_pos_permission)
                                else -> getString(R.string.common_server_error)
                            }
                        }
                    }
                }
            }
        }
    }
}

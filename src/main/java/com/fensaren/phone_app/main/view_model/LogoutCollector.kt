/*
 * Reacts to auth state strings from a flow on behalf of MainViewModel, reaching into its shared
 * job and repositories to tear down work and log out.
 */
package com.fensaren.phone_app.main.view_model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_app.R
import account.refreshUserAndShop
import kotlinx.coroutines.flow.FlowCollector

internal class LogoutCollector(private val model: MainViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        handleAuth(value)
    }

    // An "invalid" state cancels the running job and logs the user out
    private suspend fun handleAuth(value: String?) {
        // Only the exact string "invalid" acts; any other value, or null, is ignored.
        if (value == "invalid") {
            model.job?.cancel()
            // Clearing the reference lets other code see that no job is running after logout.
            model.job = null
            refreshUserAndShop(
                model,
                model.userRepository,
                model.shopRepository,
                StringUtils.getString(R.string.account_logout)
            )
        }
    }
}

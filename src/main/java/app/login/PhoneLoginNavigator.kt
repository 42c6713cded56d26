package app.login

import router.Router

/**
 * Opens the phone login page at /phone_login/login, passing [navigateToLogin]'s tips along.
 */
object PhoneLoginNavigator {
    fun navigateToLogin(fromMerchant: Boolean = false, tips: String = "") {
        // Both branches open the same path with the same tips; only the routing call differs.
        if (fromMerchant) {
            Router.navigate("/phone_login/login", mapOf("tips" to tips))
        } else {
            Router.card("/phone_login/login").withString("tips", tips).navigation()
        }
    }
}

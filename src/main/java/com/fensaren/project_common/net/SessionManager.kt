package com.fensaren.project_common.net

import com.fensaren.project_common.cache.SessionCache

/**
 * The session's 401 path.
 */
object SessionManager {

    /**
     * A request sent with the current token came back 401: the token is dropped from SessionCache
     * at once, so no later request sends it, and the connection is marked invalid. The screens
     * that watch ConnectionValidity (MainViewModel, PlaceOrderViewModel) then clear the stored
     * user and open the login page through PhoneLoginNavigator.
     */
    fun onUnauthorized() {
        SessionCache.clear()
        ConnectionValidity.instance.markInvalid()
    }
}

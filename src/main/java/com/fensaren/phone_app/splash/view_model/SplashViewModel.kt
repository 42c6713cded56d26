/*
 * Sets up start-up state for the splash screen. isLoggedIn checks the stored token. initialize
 * copies the cached user into SessionCache and AppConfig, then runs five repository fetches at the
 * same time in the caller's scope. Payment settings configure PriceFormatter, and after the first
 * four jobs finish, a successful shop-info result goes to ExperienceModeHandler.
 */
package com.fensaren.phone_app.splash.view_model

import androidx.lifecycle.ViewModel
import app.common.AppConfig
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.utils.PriceFormatter
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import experience.ExperienceModeHandler
import payment.CacheRefresher

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    /** Returns true when the stored user's token is not blank. */
    suspend fun isLoggedIn(): Boolean {
        // A missing user or a null token makes the whole chain null, and isNullOrBlank treats that
        // as logged out.
        return !userRepository.getUser()?.token.isNullOrBlank()
    }

    /**
     * Initializes session state from the local user cache.
     */
    suspend fun initialize(scope: CoroutineScope) {
        val userData = userRepository.getUser()
        val user = userData?.user
        val shopId = user?.shopId ?: ""

        // The token is pushed apart from the profile fields, so a stored record without a user
        // still updates the token.
        userData?.let { SessionCache.updateUserToken(it.token) }
        user?.let {
            SessionCache.updateUserId(it.userId)
            SessionCache.updateShopName(it.shopName)
            SessionCache.updateShopId(it.shopId)
        }

        if (AppConfig.isSupported) {
            AppConfig.regionCode = user?.country ?: ""
        }

        // All five jobs start before any is awaited, so the fetches overlap instead of running one
        // after another.
        val s1 = scope.async {
            val payment = CacheRefresher.fetchPaymentSetting(shopRepository, forceRefresh = false, shopId = shopId)
            // Only the first character of each separator is kept, so "," gives ',' and an empty
            // string gives null.
            payment?.currency_setting?.let { cs ->
                PriceFormatter.configure(
                    currencyCode = cs.currency,
                    decimalSeparator = cs.decimal_separator.toCharArray().firstOrNull(),
                    groupingSeparator = cs.thousand_separator.toCharArray().firstOrNull(),
                    decimalPlaces = cs.decimal_places,
                )
                cs
            }
        }
        val s2 = scope.async { refreshUser() }
        val s3 = scope.async { syncShopSettings() }
        val s4 = scope.async { shopRepository.fetchAndCacheOperateSetting(shopId) }

        val s5 = scope.async {
            shopRepository.fetchShopInfo()
        }

        // await rethrows a failed job's exception, so a failure in s1 to s4 ends initialize before
        // the shop-info step.
        s1.await()
        s2.await()
        s3.await()
        s4.await()

        s5.await().onSuccess { shopData ->
            ExperienceModeHandler.handle(userRepository, shopRepository, shopData)
        }
    }

    /** Refreshes the shop settings for the current user's shop. */
    private suspend fun syncShopSettings() {
        // The user is read again here instead of reusing the shop id from initialize.
        val userData = userRepository.getUser()
        val user = userData?.user
        val shopId = user?.shopId ?: ""
        shopRepository.fetchAndCacheShopSetting(shopId)
    }

    /** Refreshes the user's permissions. */
    private suspend fun refreshUser() {
        userRepository.updatePermission()
    }
}

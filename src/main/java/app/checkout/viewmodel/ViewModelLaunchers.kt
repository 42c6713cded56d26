/*
 * Lets any ViewModel reset the session: one function clears the stored user, refreshes the cache,
 * clears shop settings and then goes to login with a tips message, and the other logs out first
 * and then starts that reset.
 */
package app.checkout.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.cache.CacheRefresher
import app.login.PhoneLoginNavigator

import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository

import kotlinx.coroutines.launch

fun ViewModel.refreshUserAndShop(
    userRepository: UserRepository,
    shopRepository: ShopRepository,
    tips: String
) {
    this.viewModelScope.launch {
        userRepository.clearUser()
        CacheRefresher.refresh()
        shopRepository.clearShopSetting()
        PhoneLoginNavigator.navigateToLogin(true, tips)
    }
}

fun ViewModel.loginAndRefresh(
    loginRepository: LoginRepository,
    userRepository: UserRepository,
    shopRepository: ShopRepository,
    tips: String = ""
) {
    this.viewModelScope.launch {
        loginRepository.logout()
        // refreshUserAndShop launches its own coroutine, so this one finishes right after logout
        // without waiting for the reset.
        this@loginAndRefresh.refreshUserAndShop(userRepository, shopRepository, tips)
    }
}

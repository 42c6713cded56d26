/*
 * Keeps Compose UI state for a settings screen in a Hilt-injected ViewModel. Two flags start false
 * and two text values start empty, and the login, user and shop repositories are public
 * properties.
 */
package com.fensaren.phone_manage.manage.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SettingViewModel @Inject constructor(
    val loginRepository: LoginRepository, val userRepository: UserRepository,
    val shopRepository: ShopRepository,
) : ViewModel() {

    val firstFlagState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * This is a var, so the MutableState holder itself can be replaced. Composables that kept the
     * old holder would go on reading it and miss any value set on the new one.
     */
    var firstTextState: MutableState<String> = mutableStateOf("")

    var secondTextState: MutableState<String> = mutableStateOf("")

    val secondFlagState: MutableState<Boolean> = mutableStateOf(false)

}

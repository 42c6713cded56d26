/*
 * Keeps Compose UI state for a manage screen in a Hilt-injected ViewModel. Two text values start
 * empty and two flags start false, and the user and shop repositories are public so callers can
 * reach them.
 */
package com.fensaren.phone_manage.manage.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ManageViewModel @Inject constructor(
    val userRepository: UserRepository, val shopRepository: ShopRepository,
) : ViewModel() {

    /**
     * Setting .value makes every composable that reads this state recompose, and the value
     * outlasts configuration changes because the ViewModel does.
     */
    val firstTextState: MutableState<String> = mutableStateOf("")

    val secondTextState: MutableState<String> = mutableStateOf("")

    val firstFlagState: MutableState<Boolean> = mutableStateOf(false)

    val secondFlagState: MutableState<Boolean> = mutableStateOf(false)

}

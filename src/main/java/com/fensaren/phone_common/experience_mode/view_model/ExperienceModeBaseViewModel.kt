/*
 * Abstract base for experience mode view models that holds the user and shop repositories plus
 * Compose-observable UI state shared by subclasses and their screens.
 */
package com.fensaren.phone_common.experience_mode.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository

abstract class ExperienceModeBaseViewModel(
    val userRepository: UserRepository,
    val shopRepository: ShopRepository
) : ViewModel() {
    val isLoading: MutableState<Boolean> = mutableStateOf(false)

    val itemList = mutableStateListOf<Any>()
    val isRefreshing = mutableStateOf(false)
    /**
     * Unlike its neighbours, currentText is a plain var, so changing it does not trigger
     * recomposition.
     */
    var currentText: String = ""
    var inputText: MutableState<String> = mutableStateOf("")
    var isSubmitting: MutableState<Boolean> = mutableStateOf(false)
}

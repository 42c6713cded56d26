/*
 * Holds a stepped guide's state: injected user and shop repositories, current text input and error
 * message, plus one scroll layout state.
 */
package com.fensaren.phone_common.guide

import androidx.lifecycle.ViewModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import app.scroll.ScrollLayoutState
import javax.inject.Inject

@HiltViewModel
class StepGuideViewModel @Inject constructor(
    val userRepository: UserRepository,
    val shopRepository: ShopRepository
) : ViewModel() {
    var currentInput: String = ""
    /**
     * Created once per view model, so guide position survives recomposition and configuration
     * changes.
     */
    val guideState = ScrollLayoutState()
    var errorMessage: String = ""
}

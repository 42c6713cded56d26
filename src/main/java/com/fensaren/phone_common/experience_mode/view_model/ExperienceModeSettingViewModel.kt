/*
 * Hilt-injected experience mode settings view model that adds no members and passes its user and
 * shop repositories straight to the base class, which exposes them with its shared UI state.
 */
package com.fensaren.phone_common.experience_mode.view_model

import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ExperienceModeSettingViewModel @Inject constructor(
    private val settingUserRepository: UserRepository,
    private val settingShopRepository: ShopRepository
) : ExperienceModeBaseViewModel(settingUserRepository, settingShopRepository)

/*
 * Declares a Hilt view model that gets the user and subscription repositories through its
 * constructor and adds no state or methods of its own.
 */
package com.fensaren.phone_common.subscription.view_model

import androidx.lifecycle.ViewModel

import com.fensaren.data.subscription.repository.SubscriptionRepository
import com.fensaren.data.user.repository.UserRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class SubscriptionViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val subscriptionRepository: SubscriptionRepository,
) : ViewModel()

/*
 * Holds one untyped, nullable Compose state for a message-center screen, next to public user and
 * message-center repositories.
 */
package com.fensaren.phone_manage.message_center

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.fensaren.data.manage.repository.MessageCenterRepository
import com.fensaren.data.user.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class MessageCenterViewModel @Inject constructor(
    val userRepository: UserRepository, val messageCenterRepository: MessageCenterRepository,
) : ViewModel() {

    /**
     * It starts as null and may hold any type, so readers must check for null and type before use.
     */
    var nullableState: MutableState<Any?> = mutableStateOf(null)

}

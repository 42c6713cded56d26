/*
 * Relays audio alert requests to flow subscribers, emitting each from the app-wide coroutine
 * scope.
 */
package com.stripe.core.transaction

import com.stripe.jvmcore.dagger.AppScope
import com.stripe.jvmcore.hardware.status.AudioAlertType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Broadcasts requested audio alerts to subscribers
 */
@Singleton
class AudioRepository @Inject constructor(@AppScope private val appScope: CoroutineScope) {

    /**
     * Without replay, subscribers only get tones emitted after they start collecting.
     */
    private val _audioTone = MutableSharedFlow<AudioAlertType>()
    val audioTone: SharedFlow<AudioAlertType> = _audioTone

    fun onRequestProduceAudioTone(audioAlertType: AudioAlertType) {
        // Launching lets non-suspending callers return while emit waits on subscribers.
        appScope.launch { _audioTone.emit(audioAlertType) }
    }
}

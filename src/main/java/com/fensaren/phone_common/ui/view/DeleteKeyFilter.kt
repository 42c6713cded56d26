/*
 * Consumes each key event whose native key code is 112, on both press and release.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.ui.input.key.KeyEvent

object DeleteKeyFilter: (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent

        return event.keyCode == 112  // 拦截 112 键
    }

}

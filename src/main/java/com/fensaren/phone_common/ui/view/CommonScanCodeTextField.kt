/*
 * Reads barcode scanner input through an almost invisible text field, which grabs focus when it
 * first enters composition and then hides the soft keyboard. Typed characters build up in text.
 * When Enter arrives, canInput is switched off, CR and LF are stripped from the buffer, and the
 * result goes to onScanResult. Nothing shown turns canInput back on, so after the first Enter
 * later edits are ignored for as long as this composition lives.
 */
package com.fensaren.phone_common.ui.view

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import app.util.ActivityUtils
import kotlinx.coroutines.delay

@Composable
fun CommonScanCodeTextField(onScanResult: (String) -> Unit) {
    val activity = LocalContext.current as Activity
    val text = remember { mutableStateOf("") }
    val canInput = remember { mutableStateOf(true) }
    // Destructuring takes only the first of the refs that createRefs returns.
    val (focusRequester) = remember { FocusRequester.createRefs() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // At least a pixel: focusing a text field of no size throws (its scroll viewport is never placed).
    Box(
        modifier = Modifier.size(1.dp)
    ) {
        // Keyed on Unit, so this runs once each time the field enters composition: prepare the
        // activity, request focus, wait 50 ms, then hide the keyboard.
        LaunchedEffect(Unit) {
            ActivityUtils.prepareInput(activity)
            focusRequester.requestFocus()
            delay(50)
            keyboardController?.hide()
        }
        // Tiny focused field that receives scanner input; Enter ends the scan.
        TextField(
            value = text.value,
            onValueChange = {
                if (canInput.value) {
                    text.value = it
                }
            },
            modifier = Modifier
                .size(1.dp)
                .focusRequester(focusRequester)
                .onKeyEvent {
                    // Returning false below leaves every key event, Enter included, unconsumed, so
                    // the field still gets them.
                    if (it.key == Key.Enter) {
                        canInput.value = false
                        var tValue = text.value
                        // For example, a buffer of "ABC\r\n" is reported as "ABC".
                        tValue = tValue.replace("\r".toRegex(), "")
                        tValue = tValue.replace("\n".toRegex(), "")
                        onScanResult.invoke(tValue)
                    }
                    false
                },
        )
    }
}

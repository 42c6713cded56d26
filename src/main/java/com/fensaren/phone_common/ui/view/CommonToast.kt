/*
 * Shows a fixed-width rounded panel of centered white text in the middle of the full area, then
 * calls onDismissRequest once durationMillis has passed. The wait runs as a coroutine in a
 * remembered scope, while the keyed LaunchedEffect waits on that coroutine and cancels it if the
 * effect restarts or the toast leaves composition.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun CommonToast(
    text: String,
    annotatedText: AnnotatedString? = null,
    durationMillis: Long = 1500,
    onDismissRequest: () -> Unit,
) {
    // The dismissal job runs in this remembered scope and is cancelled whenever the effect
    // restarts or the toast leaves composition.
    val scope = rememberCoroutineScope()
    // Dismisses the toast after the given duration; restarted whenever the text changes
    LaunchedEffect(text) {
        // The wait runs in the remembered scope, not the effect's own, and join keeps the effect
        // suspended until it ends; if the effect is cancelled first, the finally block cancels the
        // wait, so a replaced or removed toast does not dismiss itself late.
        val job = scope.launch {
            // Only text is a key, so a change to durationMillis or annotatedText alone keeps the
            // timer that is already running.
            delay(durationMillis)
            onDismissRequest.invoke()
        }
        try {
            job.join()
        } finally {
            job.cancel()
        }
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .width(660.dp)
                .clip(AppShapes.medium)
                .background(ThemeColors.colorT)
                .padding(60.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            val style = AppTypography.body.copy(color = Color.White)
            // A non-null annotatedText wins and text is then not shown, though text still keys the
            // timer.
            if (annotatedText != null) {
                Text(
                    text = annotatedText,
                    textAlign = TextAlign.Center,
                    style = style
                )
            } else {
                Text(
                    text = text,
                    textAlign = TextAlign.Center,
                    style = style
                )
            }
        }
    }
}

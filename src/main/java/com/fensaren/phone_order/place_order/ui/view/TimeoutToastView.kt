/*
 * Shows a full-screen timeout prompt that counts down from 60 seconds and, at zero, emits an event
 * on BaseActivity's shared idle event flow. A LaunchedEffect keyed on the remembered countdown
 * waits a second and decrements it, and each change of key restarts the effect for the next tick.
 * A tap anywhere goes to the caller's onClick; the view never stops the countdown or hides itself.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors

import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.ui.base.BaseActivity
import com.fensaren.phone_order.R

import kotlinx.coroutines.delay
import ui.clickeffect.clickWithEffect

@Composable
fun TimeoutToastView(
    onClick: () -> Unit
) {
    // Remembered so it survives recomposition; it starts at 60 seconds.
    var countdown by remember { mutableStateOf(60) }

    // Each decrement changes the key and relaunches the effect, so the ticks chain: 60 becomes 59
    // after one second, then 58, and the delay stops once the value reaches 0.
    LaunchedEffect(key1 = countdown) {
        if (countdown>0){
            delay(1000)
            countdown--
        }
        // Countdown finished: publish the timeout event on the shared idle event flow
        if(countdown==0){
            BaseActivity.IdleTimerHandler.getIdleEvents().emit(
                EventModel(
                "4097",
                true
            ))
        }
    }

    // Fills the screen so a tap outside the card still reaches onClick.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickWithEffect(onClick = { onClick() }),
        contentAlignment = Alignment.Center
    ) {
        Column (
            modifier = Modifier.clip(AppShapes.medium)
                .background(ThemeColors.colorS, AppShapes.medium)
                .width(660.dp)
                .heightIn(min = 396.dp)
                .padding(horizontal = 60.dp, vertical = 100.dp),
            verticalArrangement = Arrangement.spacedBy(60.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = "${countdown}s", style = AppTypography.label.copy(color = Color.White))
            // Passes a fixed 60 rather than countdown, so this text stays the same while the
            // number above changes.
            Text(text = stringResource(id = R.string.kiosk_place_order_timeout_tips, 60.toString()), style = AppTypography.caption.copy(color = Color.White))
        }
    }
}

package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication

/** A spinner over the given area; it takes the taps meant for what lies below. */
@Composable
fun CommonLoading(modifier: Modifier = Modifier) {
    Box(modifier = modifier.clickableNoIndication { }, contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = ThemeColors.colorState)
    }
}

/** Shown where a list has nothing to show; the message, when given, sits under the empty area. */
@Composable
fun CommonEmpty(modifier: Modifier = Modifier, message: String = "") {
    Box(modifier = modifier, contentAlignment = Alignment.TopCenter) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.height(40.dp))
            if (message.isNotEmpty()) {
                Text(text = message, style = AppTypography.body.copy(color = ThemeColors.colorD))
            }
        }
    }
}

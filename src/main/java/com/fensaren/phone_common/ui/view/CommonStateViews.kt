package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_common.R

/**
 * A spinner centred in the given area, shown while a page loads.
 */
@Composable
fun CommonLoading(modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = ThemeColors.colorState)
    }
}

/**
 * The empty state of a page or list: a "no data" line at the top of the given area.
 */
@Composable
fun CommonEmpty(modifier: Modifier = Modifier, message: String = stringResource(R.string.common_no_data)) {
    Box(modifier = modifier, contentAlignment = Alignment.TopCenter) {
        Text(
            text = message,
            style = AppTypography.body.copy(color = ThemeColors.colorD),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * A modal spinner with a line of text that blocks the screen while it is shown. It cannot be
 * dismissed by back press or outside taps; the caller removes it from composition.
 */
@Composable
fun ShowLoadingTips(message: String) {
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Column(
            modifier = Modifier
                .background(Color.White, AppShapes.card)
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(modifier = Modifier.size(40.dp), color = ThemeColors.colorState)
            Spacer(modifier = Modifier.height(16.dp))
            Text(text = message, style = AppTypography.body.copy(color = ThemeColors.colorC), textAlign = TextAlign.Center)
        }
    }
}

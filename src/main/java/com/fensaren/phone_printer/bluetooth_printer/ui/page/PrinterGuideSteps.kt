/*
 * Builds a full-screen Scaffold with the shared guide app bar on top, a confirm button at the
 * bottom, and a scrolling column of numbered steps between them. steps and images are parallel
 * lists matched by position. The hosting activity is read from the composition and passed to the
 * view model only when confirm is tapped.
 */
package com.fensaren.phone_printer.bluetooth_printer.ui.page

import android.app.Activity
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_common.ui.view.CommonDividerBottomView
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.view_model.PrinterConnectGuideViewModel

/**
 * The connection guide: each step's text, numbered, over its picture. Confirm hands the screen to
 * PrinterConnectGuideViewModel.checkAndFinish, which closes it once the printer can be reached.
 */
@Composable
fun PrinterGuideSteps(@StringRes steps: List<Int>, @DrawableRes images: List<Int>) {
    // The composition's context must be an Activity here; any other context makes this cast throw
    // ClassCastException during composition.
    val activity = LocalContext.current as Activity
    // Resolved from the nearest ViewModelStoreOwner, so recompositions and other composables under
    // that owner share this instance.
    val viewModel = viewModel<PrinterConnectGuideViewModel>()
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = PrinterConnectGuideAppBar.content,
        bottomBar = {
            CommonDividerBottomView {
                CommonButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(R.string.common_confirm),
                    size = ButtonSize.Large,
                    onClick = { viewModel.checkAndFinish(activity) }
                )
            }
        },
        backgroundColor = Color.White,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(padding)
                .background(Color.White)
                .padding(horizontal = 40.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // Numbering is index + 1, so the first step's string shows as "1. …".
            steps.forEachIndexed { index, step ->
                Text(
                    text = "${index + 1}. " + stringResource(step),
                    style = AppTypography.body.copy(color = ThemeColors.colorC)
                )
                // Images are matched to steps by index and may be fewer. With 3 steps and 2
                // images, step 3 shows only its text, and any images past the last step are never
                // drawn.
                images.getOrNull(index)?.let {
                    // Each picture gets the full width and a fixed 240dp height, and Fit scales it
                    // to fit inside that box without cropping.
                    Image(
                        painter = painterResource(it),
                        contentDescription = null,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(240.dp)
                    )
                }
            }
        }
    }
}

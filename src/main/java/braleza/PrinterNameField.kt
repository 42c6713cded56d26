/*
 * Renders a labelled single-line input whose text lives in the `AddPrinterViewModel` `printerName`
 * state rather than in local state, so each keystroke is written straight to the view model and
 * the field redraws from it. A local focus flag only changes the border colour. The keyboard's
 * Done action hides the soft keyboard and clears focus, which also turns the border back to its
 * unfocused colour. A hint is drawn while the name is blank.
 */
package braleza

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel

@Composable
fun PrinterNameField() {
    // `viewModel()` returns the instance scoped to the nearest `ViewModelStoreOwner`, so the name
    // typed here is seen by any other caller under that same owner.
    val viewModel: AddPrinterViewModel = viewModel()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Holds whether the text field is focused. It resets to false whenever this composable leaves
    // the composition.
    var isVisible by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 48.dp)
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.printer_printer_name),
            style = AppTypography.title.copy(color = ThemeColors.colorC),
        )
        Spacer(modifier = Modifier.height(20.dp))
        // The padding comes after the background and border in the modifier chain, so the outline
        // spans the full 100dp box while the text sits 40dp in from each side.
        BasicTextField(
            value = viewModel.printerName.value,
            onValueChange = {
                // Printer names are limited to 30 characters
                if (it.length <= 30) {
                    // An edit that would go past 30 characters is dropped whole rather than cut
                    // short. For example, pasting 35 characters into an empty field leaves it
                    // empty.
                    viewModel.printerName.value = it
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
                .clip(AppShapes.medium)
                .background(ThemeColors.colorR)
                .border(
                    2.dp,
                    if (isVisible) ThemeColors.defaultColor else ThemeColors.colorP,
                    AppShapes.medium
                )
                .padding(horizontal = 40.dp, vertical = 0.dp)
                .onFocusChanged { focusState ->
                    isVisible = focusState.isFocused
                },
            textStyle = AppTypography.body.copy(color = ThemeColors.colorC),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = {
                    keyboardController?.hide()
                    focusManager.clearFocus()
                }
            ),
            singleLine = true,
            cursorBrush = SolidColor(ThemeColors.defaultColor),
            decorationBox = { innerTextField ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // `isBlank` treats a whitespace-only name as empty, so three spaces still show
                    // the hint. The hint is composed before `innerTextField`, so typed spaces draw
                    // on top of it.
                    if (viewModel.printerName.value.isBlank()) {
                        Text(
                            text = stringResource(R.string.printer_input),
                            style = AppTypography.body.copy(color = ThemeColors.colorD)
                        )
                    }
                    // The decoration box has to call `innerTextField` once; without it the field
                    // shows nothing to edit.
                    innerTextField()
                }
            }
        )
    }
}

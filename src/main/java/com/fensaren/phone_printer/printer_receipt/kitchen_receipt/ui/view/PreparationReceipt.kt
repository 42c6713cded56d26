/*
 * Renders a kitchen preparation-receipt settings section in Jetpack Compose, bound to a shared
 * ElreNorViewModel. PreparationReceipt keeps the preparation and remove-dish counts in local state
 * seeded from the view model, lets the user step the preparation count, and writes changes back
 * through the view model's setters. While either count is above zero it adds
 * PreparationReceiptExtra, which starts printing on tap, shows the product scope and toggles
 * remarks. Enabling remarks adds RemarkField, a length-capped note input with a help dialog. All
 * three composables call viewModel(), so they share one instance and one set of state.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.ui.view

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.CommonSwitcher
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorViewModel
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication

@Composable
fun PreparationReceipt() {
    // viewModel() returns the instance already held by the current ViewModelStoreOwner, so the
    // helper composables below get this same object rather than a new one.
    val viewModel = viewModel<ElreNorViewModel>()
    // remember has no key, so the view model's quantity is read only on first composition; later
    // changes to preparationReceipt.quantity made elsewhere are not reflected while this stays
    // composed.
    val quantity = remember { mutableStateOf(viewModel.preparationReceipt.quantity) }
    val reprintQuantity = remember { mutableStateOf(viewModel.removeDishReceipt.quantity) }

    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .height(60.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.printer_preparation_receipt),
                modifier = Modifier.weight(1f),
                style = AppTypography.label.copy(color = ThemeColors.colorC)
            )

            Image(
                painter = painterResource(if(quantity.value == 0) R.drawable.ic_printer_sub_unable else R.drawable.ic_printer_sub_enable),
                contentDescription = null,
                modifier = Modifier.size(30.dp).clickableNoIndication {
                    // Keeps the count from going below zero; a tap at zero changes nothing and
                    // calls nothing.
                    if(quantity.value > 0) {
                        quantity.value -= 1
                        // Sends both the new preparation count and the current remove-dish count
                        // to the view model in one call.
                        viewModel.setQuantities(quantity.value, reprintQuantity.value)
                    }
                }
            )
            Text(
                text = "${quantity.value}",
                style = AppTypography.label.copy(color = ThemeColors.colorC)
            )
            Image(
                painter = painterResource(if(quantity.value >= 5) R.drawable.ic_printer_add_unable else R.drawable.ic_printer_add_enable),
                contentDescription = null,
                modifier = Modifier.size(30.dp).clickableNoIndication {
                    if(quantity.value < 5) {
                        quantity.value += 1
                        // Only the preparation count is sent here, through setPreparationQuantity,
                        // unlike the decrement path above.
                        viewModel.setPreparationQuantity(quantity.value)
                    }
                }
            )
        }

        // The MutableState holders themselves are passed, not their values, so the callee reads
        // the same state objects this composable uses.
        RemoveDishReceiptConfigView(quantity, reprintQuantity)

        // Both holders are read here, so the extra options appear or disappear on recomposition as
        // soon as either count crosses zero, e.g. preparation 0 and remove-dish 1 still shows
        // them.
        if(quantity.value > 0 || reprintQuantity.value > 0) {
            PreparationReceiptExtra()
        }

        Divider(modifier = Modifier.fillMaxWidth().height(1.dp), color = ThemeColors.colorP)
    }
}

@Composable
private fun PreparationReceiptExtra() {
    // The cast requires this to be composed with an Activity as LocalContext; any other Context
    // throws ClassCastException on composition.
    val activity = LocalContext.current as Activity
    val viewModel = viewModel<ElreNorViewModel>()

    Row(
        modifier = Modifier.fillMaxWidth().height(60.dp).clickableNoIndication {
            viewModel.printReceipt(activity)
        },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.printer_which_to_print),
            modifier = Modifier.weight(1f),
            style = AppTypography.label.copy(color = ThemeColors.colorC)
        )

        Text(
            text = if(viewModel.printAllProducts.value) {
                stringResource(R.string.printer_all_product)
            }else{
                stringResource(R.string.printer_print_some_product)
            },
            style = AppTypography.body.copy(color = ThemeColors.colorC)
        )

        Image(
            painter = painterResource(R.drawable.ic_more_grey),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }

    Row(
        modifier = Modifier.fillMaxWidth()
            .height(60.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.printer_show_notes),
            modifier = Modifier.weight(1f),
            style = AppTypography.label.copy(color = ThemeColors.colorC)
        )

        // The switch's state lives in the view model; each toggle inverts remarkEnabled, which
        // also decides below whether RemarkField is composed.
        CommonSwitcher(54.dp, 30.dp, viewModel.remarkEnabled.value) {
            viewModel.remarkEnabled.value = !viewModel.remarkEnabled.value
        }
    }

    // RemarkField leaves composition when remarks are off, which discards its remembered popup
    // flag.
    if(viewModel.remarkEnabled.value) {
        RemarkField()
    }
}

@Composable
private fun RemarkField() {
    // Local to this composable, so it resets to false whenever RemarkField is recomposed from
    // scratch.
    var showPopup by remember { mutableStateOf(false) }
    val viewModel = viewModel<ElreNorViewModel>()

    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ){
        Divider(modifier = Modifier.fillMaxWidth().height(1.dp), color = ThemeColors.colorP)

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ){
            Text(
                text = stringResource(R.string.printer_notes),
                style = AppTypography.label.copy(color = ThemeColors.colorC)
            )

            Image(
                painter = painterResource(R.drawable.ic_receipt_help),
                contentDescription = null,
                modifier = Modifier.size(24.dp).clickableNoIndication {
                    showPopup = true
                }
            )
        }

        // An edit whose result exceeds 20 characters is dropped whole, not truncated: with 18
        // characters stored, pasting 5 more gives 23, so the remark stays at its 18 characters.
        BasicTextField(
            value = viewModel.remark.value,
            onValueChange = {
                // Remark is limited to 20 characters
                if(it.length <= 20) viewModel.remark.value = it
            },
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            textStyle = AppTypography.body.copy(color = ThemeColors.colorC),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                autoCorrect = true,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions.Default,
            singleLine = true,
            cursorBrush = SolidColor(ThemeColors.colorState),
            decorationBox = { innerTextField ->
                Box(contentAlignment = Alignment.TopStart) {
                    // isBlank is true for whitespace-only input, so the hint still shows behind a
                    // remark made only of spaces.
                    if (viewModel.remark.value.isBlank()) {
                        // Hint text
                        Text(
                            text = stringResource(R.string.printer_show_on_receipt_limit),
                            style = AppTypography.body.copy(color = ThemeColors.colorD)
                        )
                    }
                    innerTextField() // Editable text field
                }
            }
        )

        // The guidance caption follows the same blank test as the hint, so both disappear together
        // once real text is entered.
        if(viewModel.remark.value.isBlank()){
            Text(
                text = stringResource(R.string.printer_input_note),
                modifier = Modifier.padding(top = 12.dp),
                style = AppTypography.caption.copy(color = ThemeColors.colorD)
            )
        }
    }

    if(showPopup) {
        // The dismiss callback does nothing, so back presses and taps outside the dialog leave it
        // open.
        Dialog(onDismissRequest = { }) {
            Column(
                modifier = Modifier.width(320.dp)
                    .clip(AppShapes.large).background(Color.White)
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_receipt_note_help),
                    contentDescription = null,
                    modifier = Modifier.width(288.dp).height(238.dp)
                )

                Text(
                    text = stringResource(R.string.printer_note_show_area),
                    style = AppTypography.body.copy(color = ThemeColors.colorC)
                )

                CommonButton(
                    Modifier.fillMaxWidth(),
                    text = stringResource(R.string.common_got_it),
                    style = ButtonStyle.Primary,
                    size = ButtonSize.Large
                ) {
                    // Setting the flag to false here is the only way the dialog is closed.
                    showPopup = false
                }
            }
        }
    }
}

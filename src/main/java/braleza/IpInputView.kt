/*
 * Renders a four-field IPv4 entry for adding a LAN printer, under a label and a help icon that
 * calls onTips. Each field's onValueChange keeps only digits, caps the number at 255 and writes it
 * into the matching octet state in AddPrinterViewModel, moving focus forward on '.' or after three
 * characters. The Done action on the last field reads the combined address from the view model and
 * asks PrinterConnectionManager to connect to it. While the view is composed, every string emitted
 * on EventFlowHolder.flow goes to IpValidationCollector, which reports the connection state in a
 * toast.
 */
package braleza

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.ui.view.CommonTextField
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import app.receipt.PrinterConnectionManager
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication
import events.EventFlowHolder

/**
 * Each octet field keeps its own text in AddPrinterViewModel, and the dotted address is read back
 * through viewModel.lanAddress().
 */
@Composable
fun IpInputView(
    onTips: () -> Unit,
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the octet
    // texts survive recomposition and are the same state any other composable in that scope reads.
    val viewModel: AddPrinterViewModel = viewModel()
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManger = LocalFocusManager.current
    // Keyed on Unit, this starts once when the view enters composition and is cancelled when it
    // leaves; collect suspends while the flow is active, so the collector stays registered for
    // that whole time.
    LaunchedEffect(Unit) {
        EventFlowHolder.flow.collect(IpValidationCollector(viewModel))
    }
    Column(
        modifier = Modifier.padding(vertical = 48.dp, horizontal = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(text = stringResource(id = R.string.printer_ip_address), style = AppTypography.label.copy(color = ThemeColors.colorC))
            // The question icon only invokes onTips; with a null contentDescription, accessibility
            // services skip it.
            Image(
                modifier = Modifier.clickableNoIndication { onTips.invoke() },
                painter = painterResource(id = R.drawable.ic_printer_question),
                contentDescription = null,
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // After storing, a value of exactly three characters moves focus on, including the
            // capped '255', so typing '300' leaves '255' in the field and jumps to the second
            // field.
            CommonTextField(
                viewModel.ipOctet1.value,
                onValueChange = {
                    // Only digits are accepted; a '.' moves focus to the next octet field
                    it.forEach { char ->
                        if (char == '.') focusManger.moveFocus(FocusDirection.Next)
                        // Any non-digit, including a '.' that has just moved focus, drops the
                        // whole new text by returning from the lambda, so the previous octet value
                        // stays. For example, typing '12.' keeps '12' and moves focus, and a
                        // pasted '1.2' moves focus once and is still dropped.
                        if (char !in ('0'..'9')) {
                            return@CommonTextField
                        }
                    }
                    if (it.isNotBlank() && (it.length > 3 || it.toInt() > 255)) {
                        // Reached only with all-digit text. Length is tested first, so a long run
                        // such as '99999' is capped without calling toInt, which would throw past
                        // the Int range. '300' parses to 300 and is capped as well.
                        viewModel.ipOctet1.value = "255"
                    } else {
                        // Empty text ends up here too, so clearing the field stores an empty
                        // octet. '007' is kept as typed, leading zeros and all.
                        viewModel.ipOctet1.value = it.trim()
                    }
                    if (viewModel.ipOctet1.value.length == 3) focusManger.moveFocus(FocusDirection.Next)
                },
                modifier = Modifier
                    .width(64.dp)
                    .background(Color.White),
                placeholder = "",
                textStyle = AppTypography.body.copy(color = ThemeColors.colorC),
                placeholderStyle = AppTypography.label.copy(color = ThemeColors.colorD),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
            )
            // The dot is a fixed separator aligned to the row's bottom, and its end padding sets
            // the gap before the next field.
            Text(text = ".", modifier = Modifier
                .align(Alignment.Bottom)
                .padding(end = 24.dp))
            // The second octet repeats the first field's filtering, capping and auto-advance, and
            // writes to ipOctet2.
            CommonTextField(
                viewModel.ipOctet2.value,
                onValueChange = {
                    it.forEach { char ->
                        if (char == '.') focusManger.moveFocus(FocusDirection.Next)
                        if (char !in ('0'..'9')) {
                            return@CommonTextField
                        }
                    }
                    if (it.isNotBlank() && (it.length > 3 || it.toInt() > 255)) {
                        viewModel.ipOctet2.value = "255"
                    } else {
                        viewModel.ipOctet2.value = it.trim()
                    }
                    if (viewModel.ipOctet2.value.length == 3) focusManger.moveFocus(FocusDirection.Next)
                },
                modifier = Modifier
                    .width(64.dp)
                    .background(Color.White),
                placeholder = "",
                textStyle = AppTypography.body.copy(color = ThemeColors.colorC),
                placeholderStyle = AppTypography.label.copy(color = ThemeColors.colorD),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
            )
            Text(text = ".", modifier = Modifier
                .align(Alignment.Bottom)
                .padding(end = 24.dp))
            // The third octet follows the same rules into ipOctet3. Its keyboard asks for
            // KeyboardType.Decimal, but the digit check below still drops any separator that
            // keyboard offers.
            CommonTextField(
                viewModel.ipOctet3.value,
                onValueChange = {
                    it.forEach { char ->
                        if (char == '.') focusManger.moveFocus(FocusDirection.Next)
                        if (char !in ('0'..'9')) {
                            return@CommonTextField
                        }
                    }
                    if (it.isNotBlank() && (it.length > 3 || it.toInt() > 255)) {
                        viewModel.ipOctet3.value = "255"
                    } else {
                        viewModel.ipOctet3.value = it.trim()
                    }
                    if (viewModel.ipOctet3.value.length == 3) focusManger.moveFocus(FocusDirection.Next)
                },
                modifier = Modifier
                    .width(64.dp)
                    .background(Color.White),
                placeholder = "",
                textStyle = AppTypography.body.copy(color = ThemeColors.colorC),
                placeholderStyle = AppTypography.label.copy(color = ThemeColors.colorD),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
            )
            Text(text = ".", modifier = Modifier
                .align(Alignment.Bottom)
                .padding(end = 64.dp))
            // The last octet is capped the same way but does not auto-advance, because no field
            // follows it. Its ImeAction.Done starts the connection attempt instead.
            CommonTextField(
                viewModel.ipOctet4.value,
                onValueChange = {
                    it.forEach { char ->
                        if (char == '.') focusManger.moveFocus(FocusDirection.Next)
                        if (char !in ('0'..'9')) {
                            return@CommonTextField
                        }
                    }
                    if (it.isNotBlank() && (it.length > 3 || it.toInt() > 255)) {
                        viewModel.ipOctet4.value = "255"
                    } else {
                        viewModel.ipOctet4.value = it.trim()
                    }
                },
                modifier = Modifier
                    .width(64.dp)
                    .background(Color.White),
                placeholder = "",
                textStyle = AppTypography.body.copy(color = ThemeColors.colorC),
                placeholderStyle = AppTypography.label.copy(color = ThemeColors.colorD),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    keyboard?.hide()
                    if (viewModel.lanAddress().isNotBlank()) {
                        // Only a non-blank address from lanAddress() reaches connectLan. The long
                        // toast shows as soon as the call returns, whatever its result.
                        PrinterConnectionManager.connectLan(viewModel.lanAddress())
                        ToastUtils.showLong(R.string.connecting_lan_printer)
                    } else {
                        // With a blank address, no connection is attempted and only a short hint
                        // to check the IP is shown.
                        ToastUtils.showShort(R.string.check_your_ip)
                    }
                })
            )
        }
    }
}

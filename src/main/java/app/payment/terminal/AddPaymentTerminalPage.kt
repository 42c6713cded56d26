/*
 * Builds the Compose screen for adding or editing a payment terminal, backed by one
 * AddPaymentTerminalViewModel. Every composable here obtains that view model through viewModel()
 * and reads or writes its MutableState fields directly, so edits in one view show up at once in
 * the others. AddPaymentTerminalPage stacks the top bar and a scrolling form with a pinned save
 * button. It also overlays a confirm dialog while loading is true and a loading tip while busy is
 * true. The form is either the PAX fields (name, read-only brand and connection type, four-part
 * IP, port) or a DeJaVoo device picker, chosen by paxCardPay.
 */
package app.payment.terminal

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.getSelectDeviceName
import com.fensaren.phone_app.R
import com.fensaren.phone_app.payment.viewmodel.AddPaymentTerminalViewModel
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.CommonAppBar
import com.fensaren.phone_common.ui.view.CommonSelectPopup
import com.fensaren.phone_common.ui.view.CommonTextField
import com.fensaren.phone_common.ui.view.PopupDropDownListBox
import com.fensaren.phone_common.ui.view.ShowLoadingTips
import com.fensaren.phone_common.ui.view.commonButton
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors

import kotlinx.coroutines.launch
import ui.clickeffect.clickableNoIndication

/**
 * 添加支付终端页面
 * 用于配置支付终端设备的基本信息
 */

@Composable
fun AddDeJaVooPaymentTerminalPageBasicInfoView() {
    // viewModel() without a key returns the instance scoped to the nearest ViewModelStoreOwner, so
    // this is the same object the page and its other views use.
    val viewModel     = viewModel<AddPaymentTerminalViewModel>()
    val tips          = stringResource(id = R.string.payment_terminal)
    // Stays null until a device has been picked, and the popup then receives a null contentText.
    val text          = viewModel.selectedDevice.value?.let { it.getSelectDeviceName() }
    // The processing state doubles as the popup's expanded flag; onClick below flips it, and the
    // popup list gets the same state object.
    val isExpanded    = viewModel.processing.value
    // Picking an entry from viewModel.devices stores that device in selectedDevice, which
    // recomposes the label above through getSelectDeviceName.
    val popupContent: @Composable () -> Unit = {
        PopupDropDownListBox(
            processing      = viewModel.processing,
            true,
            popupList       = viewModel.devices,
            toDeviceNameFun = { device: PayDeviceListItemModel -> device.getSelectDeviceName() },
            action          = { device: PayDeviceListItemModel -> viewModel.selectedDevice.value = device }
        )
    }
    // Toggles open and closed on each tap: false becomes true and opens the list, true becomes
    // false and closes it.
    val onClick: () -> Unit = {
        viewModel.processing.value = viewModel.processing.value.not()
    }
    CommonSelectPopup(
        tips         = tips,
        contentText  = text,
        isExpanded   = isExpanded,
        popupContent = popupContent,
        padding      = PaddingValues(start = 32.dp, end = 32.dp, bottom = 48.dp),
        action       = onClick
    )
}

@Composable
fun AddPaxPaymentTerminalPageBasicInfoView() {
    val viewModel = viewModel<AddPaymentTerminalViewModel>()
    // InfoTextField drops any value longer than maxLength before this lambda runs, so only names
    // of 30 characters or fewer reach viewModel.name.
    InfoTextField(
        stringResource(R.string.pax_terminal_name),
        viewModel.name,
        maxLength = 30,
        tips = stringResource(R.string.pax_enter_name_tips)
    ) {
        viewModel.name.value = it
    }

    // With enabled = false, InfoTextField ignores every edit and hides the clear button, so brand
    // and connectType are display-only and shaded.
    InfoTextField(
        stringResource(R.string.pax_terminal_type),
        viewModel.brand,
        enabled = false,
        backgroundColor = ThemeColors.colorShadeA
    )

    InfoTextField(
        stringResource(R.string.pax_connection_method),
        viewModel.connectType,
        enabled = false,
        backgroundColor = ThemeColors.colorShadeA
    )

    // Repeats the asterisk-and-label layout of InfoTextField by hand, because the address needs
    // the four-segment IP input instead of a single text field.
    Row(
        modifier              = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment     = Alignment.Top,
    ) {
        Text(
            text  = " * ",
            style = AppTypography.body.copy(color = ThemeColors.colorI)
        )

        Column {
            Text(
                text  = stringResource(R.string.pax_address),
                style = AppTypography.body.copy(color = ThemeColors.colorC)
            )
            AddPaymentTerminalIpInputView() //地址输入框
        }
    }

    // The numeric keyboard only suggests digits, so the lambda below still checks the text itself;
    // maxLength 10 rejects longer input first.
    InfoTextField(
        stringResource(R.string.pax_port_number),
        viewModel.port,
        maxLength    = 10,
        keyboardType = KeyboardType.Number,
        tips         = stringResource(R.string.pax_enter_port_number_tips)
    ) {
        // The empty string is let through so the user can clear the port. Any other value must be
        // all digits: for "80a" the lambda returns early and the state keeps its previous value.
        if (it != "" && it.matches(Regex("^\\d+$")).not()) {
            return@InfoTextField
        }
        viewModel.port.value = it
    }
}

/**
 * Each of the four segment fields reads and writes one of viewModel.ip1 to ip4 and filters its
 * input the same way. Focus moves to the next field when a segment reaches three characters or
 * when a '.' is typed.
 */
@Composable
fun AddPaymentTerminalIpInputView() {
    val viewModel    = viewModel<AddPaymentTerminalViewModel>()
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val focusManager    = LocalFocusManager.current
    //是否输入过
    val hasInput        = remember { mutableStateOf(true) }
    Column {
        // When the last Done found no address, the border switches to colorJ, the same color as
        // the error tip below.
        val borderColor     = if (hasInput.value) ThemeColors.colorM else ThemeColors.colorJ
        //地址输入框
        val addressInputBo = Modifier
            .fillMaxWidth()
            .height(100.dp)
            .border(1.dp, borderColor, RoundedCornerShape(10.dp)) //边框
            .padding(12.dp)
        // The tip text is empty while hasInput is true, so the Text below still takes its padding
        // but shows nothing.
        val addressInputTips = if (hasInput.value) "" else stringResource(R.string.pax_enter_ip_tips)
        Row(
            modifier = addressInputBo,
            verticalAlignment = Alignment.CenterVertically
        ) {
            //第一段地址 最大输入3位 满3位时光标自动跳到第二段
            val value1    = viewModel.ip1.value
            val textStyle = AppTypography.caption.copy(color = ThemeColors.colorC)
            val phStyle   = AppTypography.body.copy(color = ThemeColors.colorD)
            val keyOp1    = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next)
            // Each char is checked in order. A '.' first moves focus to the next segment and then
            // fails the digit test, so the change is dropped: typing "19." keeps "19" and jumps
            // ahead. Any other non-digit also drops the whole change. Text that is all digits is
            // kept if it is empty, or if it has at most three digits worth 255 or less. Otherwise
            // it is replaced with "255", so "300" and "1234" both become "255". The toInt call is
            // reached only for one to three digits, so it cannot overflow or fail.
            CommonTextField(
                value1,
                onValueChange = {
                    for (char in it) {
                        if (char == '.') {
                            focusManager.moveFocus(FocusDirection.Next)
                        }
                        if (char !in '0'..'9') {
                            return@CommonTextField
                        }
                    }
                    if (it.isBlank() || it.length <= 3 && it.toInt() <= 255) {
                        viewModel.ip1.value = it.trim()
                    } else {
                        viewModel.ip1.value = "255"
                    }
                    //第一段地址满3位时光标跳到第二段
                    if (viewModel.ip1.value.length == 3) {
                        // Runs after the stored value is set, so a clamped "255" also advances
                        // focus. A padded "007" counts as three characters and advances as well.
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                },
                modifier           = Modifier.width(120.dp).background(Color.White),
                placeholder        = "",
                phStyle            = phStyle,
                singleLine         = true,
                textStyle          = textStyle,
                keyboardOptions    = keyOp1,
                trailingIcon = {},
            )
            Text(
                ".",
                modifier = Modifier.align(Alignment.Bottom).padding(end = 12.dp),
                style    = AppTypography.caption.copy(color = ThemeColors.colorC)
            )
            //第二段地址 最大输入3位 满3位时光标自动跳到第三段
            val value2 = viewModel.ip2.value
            val textStyle2 = AppTypography.caption.copy(color = ThemeColors.colorC)
            val phStyle2 = AppTypography.body.copy(color = ThemeColors.colorD)
            val keyOp2  = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next)
            // Same filtering, clamping and three-character auto-advance as the first segment,
            // applied to ip2.
            CommonTextField(
                value2,
                onValueChange = {
                    for (char in it) {
                        if (char == '.') {
                            focusManager.moveFocus(FocusDirection.Next)
                        }
                        if (char !in '0'..'9') {
                            return@CommonTextField
                        }
                    }
                    if (it.isBlank() || it.length <= 3 && it.toInt() <= 255) {
                        viewModel.ip2.value = it.trim()
                    } else {
                        viewModel.ip2.value = "255"
                    }
                    //第二段地址满3位时光标跳到第三段
                    if (viewModel.ip2.value.length == 3) {
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                },
                modifier            = Modifier.width(120.dp).background(Color.White),
                placeholder         = "",
                phStyle             = phStyle2,
                textStyle           = textStyle2,
                keyboardOptions     = keyOp2,
                trailingIcon = {},
            )
            Text(
                ".",
                modifier = Modifier.align(Alignment.Bottom).padding(end = 12.dp),
                style    = AppTypography.caption.copy(color = ThemeColors.colorC)
            )
            //第三段地址 最大输入3位 满3位时光标自动跳到第四段
            val value3 = viewModel.ip3.value
            val textStyle3 = AppTypography.caption.copy(color = ThemeColors.colorC)
            val phStyle3 = AppTypography.body.copy(color = ThemeColors.colorD)
            // Unlike the other segments, this one asks for a Decimal keyboard. The onValueChange
            // loop still rejects everything but digits, with '.' only moving focus.
            val keyOp3  = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next)
            CommonTextField(
                value3,
                onValueChange = {
                    for (char in it) {
                        if (char == '.') {
                            focusManager.moveFocus(FocusDirection.Next)
                        }
                        if (char !in '0'..'9') {
                            return@CommonTextField
                        }
                    }
                    if (it.isBlank() || it.length <= 3 && it.toInt() <= 255) {
                        viewModel.ip3.value = it.trim()
                    } else {
                        viewModel.ip3.value = "255"
                    }
                    //第三段地址满3位时光标跳到第四段
                    if (viewModel.ip3.value.length == 3) {
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                },
                modifier        = Modifier.width(120.dp).background(Color.White),
                placeholder     = "",
                phStyle         = phStyle3,
                textStyle       = textStyle3,
                keyboardOptions = keyOp3,
                trailingIcon = {},
            )

            //第四段地址 最大输入3位 回车时收起软键盘
            Text(
                ".",
                modifier = Modifier.align(Alignment.Bottom).padding(end = 12.dp),
                style    = AppTypography.caption.copy(color = ThemeColors.colorC)
            )

            val value4 = viewModel.ip4.value
            val textStyle4 = AppTypography.caption.copy(color = ThemeColors.colorC)
            val phStyle4 = AppTypography.body.copy(color = ThemeColors.colorD)
            val keyOp4   = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done)
            // Only this Done action updates hasInput, so the error border and tip show the result
            // of getIpAddress at the last Done, not at every keystroke.
            val keyboardActions4 = KeyboardActions(
                onDone = {
                    softwareKeyboardController?.hide()
                    val ip = viewModel.getIpAddress()
                    hasInput.value = ip.isNotBlank()
                }
            )
            // As the last segment, it has no three-character auto-advance. A typed '.' still calls
            // moveFocus(Next) and is then rejected like any non-digit.
            CommonTextField(
                value4,
                onValueChange = {
                    for (char in it) {
                        if (char == '.') {
                            focusManager.moveFocus(FocusDirection.Next)
                        }
                        if (char !in '0'..'9') {
                            return@CommonTextField
                        }
                    }
                    if (it.isBlank() || it.length <= 3 && it.toInt() <= 255) {
                        viewModel.ip4.value = it.trim()
                    } else {
                        viewModel.ip4.value = "255"
                    }
                },
                modifier        = Modifier.width(120.dp).background(Color.White),
                placeholder     = "",
                phStyle         = phStyle4,
                textStyle       = textStyle4,
                keyboardOptions = keyOp4,
                keyboardActions = keyboardActions4,
                trailingIcon = {},
            )
        }
        //ip地址不合法的文案提示
        Text(
            addressInputTips,
            modifier = Modifier.padding(top = 10.dp, bottom = 30.dp),
            style = AppTypography.caption.copy(color = ThemeColors.colorJ),
        )
    }
}

@Composable
fun AddPaymentTerminalPage() {
    val viewModel = viewModel<AddPaymentTerminalViewModel>()
    // The hosting LocalContext must be the Activity itself for this cast to succeed; the activity
    // is passed to bindTerminal when the dialog is confirmed.
    val activity  = LocalContext.current as Activity
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
            AddPaymentTerminalPageTopBar()
            AddPaymentTerminalPageContentView {
                // paxCardPay decides which form fills the scrolling content area; both forms share
                // the same save button in the content view.
                if (viewModel.paxCardPay.value) {
                    AddPaxPaymentTerminalPageBasicInfoView()
                } else {
                    AddDeJaVooPaymentTerminalPageBasicInfoView()
                }
            } //主要内容
        }
        //删除确认弹窗
        if (viewModel.loading.value) {
            // The dialog stays up while loading is true. Cancel only clears that flag, and confirm
            // hands the activity to bindTerminal without clearing it here.
            ConfirmDialog(cancel = { viewModel.loading.value = false }, confirm = { viewModel.bindTerminal(activity) })
        }
        //加载中弹窗
        if (viewModel.busy.value) {
            // Declared last in the Box, so the loading tip draws over the form and over the
            // confirm dialog.
            ShowLoadingTips(message = "loading...")
        }
    }
}

@Composable
fun AddPaymentTerminalPageContentView(content: @Composable () -> Unit) {
    val viewModel  = viewModel<AddPaymentTerminalViewModel>()
    val activity   = LocalContext.current as Activity
    Column(modifier = Modifier
        .padding(horizontal = 24.dp)
        .padding(top = 80.dp, bottom = 80.dp)) {
        // weight(1f) gives this column all the height left after the button row, so the form
        // scrolls while the save button stays at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
        ) {
            content()
        }
        //底部按钮
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
            // The label comes from another module's R class, not this app's R.
            commonButton(
                modifier        = Modifier.width(352.dp),
                text            = stringResource(com.fensaren.phone_printer.R.string.common_save),
                height          = ButtonSize.Medium,
                backgroundColor = ThemeColors.defaultColor,
                shape           = AppShapes.button
            ) {
                // Saving goes through connectByPaymentSetting with the current activity.
                // Validation of the entered fields is up to the view model, not this view.
                viewModel.connectByPaymentSetting(activity)
            }
        }
    }
}

//自定义Toolbar
@Composable
fun AddPaymentTerminalPageTopBar() {
    val viewModel: AddPaymentTerminalViewModel = viewModel()
    Row(
        modifier = Modifier.height(120.dp).background(Color.White),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // noConfig picks the "add" title and hides the delete action. When it is false, the screen
        // shows the edit title and a delete text that calls showDeleteDialog.
        CommonAppBar(
            title       = if (viewModel.noConfig.value) stringResource(R.string.pax_add_payment) else stringResource(R.string.payment_terminal_settings_edit),
            border      = 3.dp,
            padding     = PaddingValues(end = 40.dp),
            endContent  = {
                if (viewModel.noConfig.value.not()) {
                    Text(
                        text  = stringResource(R.string.kiosk_delete),
                        style = AppTypography.title.copy(color = ThemeColors.colorE),
                        modifier = Modifier
                            .clickableNoIndication { viewModel.showDeleteDialog() }
                            .border(1.dp, ThemeColors.colorP, AppShapes.medium)
                            .padding(horizontal = 20.dp, vertical = 15.dp)
                    )
                }
            }
        )
    }
}


/**
 * 基础信息文本输入框
 *
 * 用于输入支付终端的基本信息（如名称）。
 *
 * @param label 输入框标签
 * @param textState 输入框文本状态
 * @param maxLength 最大长度限制
 * @param enabled 是否启用
 * @param keyboardType 键盘类型
 * @param backgroundColor 背景颜色
 * @param tips 提示文本
 * @param onValueChange 值改变回调
 */
@Composable
fun InfoTextField(
    label: String,
    textState: MutableState<String>,
    maxLength: Int = 30,
    enabled: Boolean = true,
    keyboardType: KeyboardType? = null,
    backgroundColor: Color = Color.White,
    tips: String = "",
    onValueChange: ((String) -> Unit)? = null
) {
    val focused       = remember { mutableStateOf(false) }
    // Starts as true so the field shows no tip or error border until the user presses Done. At
    // that point an empty value switches on both the tips text and the colorJ border.
    val hasInput      = remember { mutableStateOf(true) }
    // Shadows the tips parameter: the caller's text shows only after a Done that left the field
    // empty.
    val tips          =  if (hasInput.value) "" else tips
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment     = Alignment.Top
    ) {
        Text(
            text  = " * ",
            style = AppTypography.body.copy(color = ThemeColors.colorI)
        )
        Column {
            Text(
                text  = label,
                style = AppTypography.body.copy(color = ThemeColors.colorC)
            )
            val borderColor = if (hasInput.value) ThemeColors.colorM else ThemeColors.colorJ
            //输入框
            val addressInputBo = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth()
                .height(100.dp)
                .border(1.dp, borderColor, RoundedCornerShape(10.dp)) //边框
                .background(backgroundColor)
                .padding(horizontal = 12.dp)
            Row(
                modifier = addressInputBo,
                verticalAlignment = Alignment.CenterVertically
            ) {
                val softwareKeyboardController = LocalSoftwareKeyboardController.current
                val focusManager = LocalFocusManager.current
                val coroutineScope = rememberCoroutineScope()
                val bringIntoViewRequester = remember { BringIntoViewRequester() }

                // weight(1f) lets the text field fill the row beside the clear button, and
                // focusable follows enabled so disabled fields cannot take focus.
                var textFieldModifier = Modifier
                    .weight(1f)
                    .focusable(enabled = enabled)
                // Only enabled fields register bring-into-view. When one gains focus, a coroutine
                // asks the enclosing scrollable (the content view's verticalScroll) to scroll it
                // into view.
                if (enabled) {
                    textFieldModifier = textFieldModifier
                        .bringIntoViewRequester(bringIntoViewRequester)
                        .onFocusChanged { focused.value = it.isFocused }
                        .onFocusEvent {
                            if (it.isFocused) {
                                coroutineScope.launch {
                                    bringIntoViewRequester.bringIntoView()
                                }
                            }
                        }
                }

                val value = textState.value
                val textStyle = AppTypography.caption.copy(color = ThemeColors.colorShadeA)
                val phStyle   = AppTypography.caption
                val keyboardOptions = KeyboardOptions(
                    keyboardType = keyboardType ?: KeyboardType.Text,
                    imeAction = ImeAction.Done
                )
                // Done hides the keyboard and clears focus, then records whether the field holds
                // any text. The empty-field tip and border depend only on this moment.
                val keyboardActions = KeyboardActions(
                    onDone = {
                        softwareKeyboardController?.hide()
                        focusManager.clearFocus()
                        hasInput.value = textState.value.isNotEmpty()
                    }
                )
                val cursorBrush = SolidColor(ThemeColors.colorP)
                // Keyed on enabled, maxLength and the callback, so the guard is rebuilt when any
                // of them changes. A disabled field or a value longer than maxLength drops the
                // whole change instead of truncating it: pasting 31 characters into the name keeps
                // the old text. When onValueChange is null, every edit is ignored.
                val onValueChange = remember(enabled, maxLength, onValueChange) {
                    { newValue: String ->
                        if (enabled && newValue.length <= maxLength) {
                            onValueChange?.invoke(newValue)
                        }
                    }
                }

                CommonTextField(
                    value,
                    onValueChange = onValueChange,
                    modifier = textFieldModifier,
                    placeholder = "",
                    phStyle = textStyle,
                    showClear = enabled,
                    singleLine = true,
                    textStyle = phStyle,
                    keyboardOptions = keyboardOptions,
                    keyboardActions = keyboardActions,
                    cursorBrush     = cursorBrush
                )
            }
            //未输入内容时的提示文案
            Text(
                tips,
                modifier = Modifier.padding(top = 10.dp, bottom = 30.dp),
                style    = AppTypography.caption.copy(color = ThemeColors.colorJ),
            )
        }
    }
}

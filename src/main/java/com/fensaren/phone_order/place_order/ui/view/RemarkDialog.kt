/*
 * Shows a full-screen remark editor for an order, backed by the shared NewConfirmOrderViewModel.
 * Typing edits a local copy seeded from viewModel.inputText, and that copy reaches the view model
 * only when the confirm button is pressed. The confirm button and the close icon both set
 * viewModel.showError to false, but only the confirm button also stores the text. Focusing the
 * field scrolls its bordered box into view after a short pause, and the keyboard's Done action
 * clears focus and hides the keyboard.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.ExperimentalFoundationApi

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors

import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_order.R
import com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.clickeffect.clickWithEffect

/**
 * The opt-in covers the BringIntoViewRequester APIs used below, which are marked experimental in
 * Compose foundation.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RemarkDialog() {

    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so other screens
    // under that owner read the same inputText and showError.
    val viewModel: NewConfirmOrderViewModel = viewModel()

    // Remembered so the requester attached to the input box stays the same object across
    // recompositions and bringIntoView keeps targeting that box.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }

    val coroutineScope = rememberCoroutineScope() // Coroutine scope for the delay

    val focusManager = LocalFocusManager.current

    val keyboardController = LocalSoftwareKeyboardController.current

    // remember has no key, so the copy is seeded from inputText only once, when the dialog enters
    // composition. Later changes to inputText made elsewhere do not show up while the dialog stays
    // open.
    val remarkText = remember { mutableStateOf(viewModel.inputText.value) }

    // The 130dp horizontal padding on the full-screen backdrop sets the card's width, and the card
    // is centred inside it.
    Box(
        Modifier
            .fillMaxSize()
            .background(ThemeColors.colorS)
            .clickWithEffect {

            }
            .padding(horizontal = 130.dp),
        contentAlignment = Alignment.Center,
    ) {
        // TopEnd alignment lets the close icon sit over the card's top-right corner, and the card
        // is capped at 650dp tall.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 650.dp),
            contentAlignment = Alignment.TopEnd
        ) {
            Column(
                modifier = Modifier
                    .clip(AppShapes.large)
                    .background(Color.White),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The 100dp top padding matches the 100dp close icon, so the title starts below
                // the icon's height.
                Text(
                    modifier = Modifier.padding(top = 100.dp, bottom = 20.dp),
                    text = stringResource(R.string.order_remark),
                    style = AppTypography.label.copy(color = ThemeColors.colorC)
                )


                // The requester is attached to this outer box, so bringIntoView scrolls the border
                // and padding into view along with the text. IntrinsicSize.Min sizes the box to
                // its content's minimum intrinsic height.
                Box(
                    Modifier
                        .padding(horizontal = 60.dp)
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min)
                        .clip(AppShapes.medium)
                        .background(Color.White, shape = AppShapes.medium)
                        .border(width = 2.dp, ThemeColors.colorState, AppShapes.medium)
                        .padding(20.dp)
                        .clickWithEffect {

                        }
                        .bringIntoViewRequester(bringIntoViewRequester),
                    contentAlignment = Alignment.TopStart

                ) {

                    BasicTextField(
                        value = remarkText.value,
                        onValueChange = {
                            if (it.length <= 100) {
                                // This line runs only when the new text is 100 characters or
                                // fewer. A longer edit is dropped whole rather than cut down, so
                                // pasting 30 characters into a 90-character remark leaves the
                                // remark at 90 characters.
                                remarkText.value = it
                            }
                        },
                        decorationBox = { innerTextField ->

                            Box(
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // isNotBlank hides the clear label for empty or whitespace-only
                                // text.
                                if (remarkText.value.isNotBlank())
                                    // fillMaxSize inside the decoration box puts the clear label
                                    // at the bottom-right of the field area.
                                    Box(
                                        modifier = Modifier.fillMaxSize(),
                                        contentAlignment = Alignment.BottomEnd
                                    )
                                    {
                                        Text(
                                            text = stringResource(R.string.kiosk_clear),
                                            modifier = Modifier.clickWithEffect {
                                                // This empties only the local copy.
                                                // viewModel.inputText keeps its value until confirm
                                                // is pressed.
                                                remarkText.value = ""
                                            },
                                            style = AppTypography.body.copy(color = ThemeColors.colorState)
                                        )
                                    }

                                // innerTextField is emitted after the clear label, so the typed
                                // text is drawn on top of the label where they overlap.
                                innerTextField()
                            }


                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 200.dp)
                            .onFocusEvent { focusState ->
                                if (focusState.isFocused) {
                                    // The coroutine runs in the composition's scope and is
                                    // cancelled if the dialog leaves composition before the delay
                                    // ends.
                                    coroutineScope.launch {
                                        delay(300) // Wait briefly before bringing the field into view
                                        bringIntoViewRequester.bringIntoView()
                                    }
                                }
                            },
                        textStyle = AppTypography.body.copy(color = ThemeColors.colorC),
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Sentences,
                            autoCorrect = true,
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                focusManager.clearFocus() // Clear the focus
                                keyboardController?.hide() // Hide the keyboard
                            }
                        ),
                        singleLine = false,
                        cursorBrush = SolidColor(ThemeColors.colorState)
                    )
                }


                Spacer(modifier = Modifier.height(60.dp))

                // The confirm button writes the local text into inputText before clearing
                // showError, so the stored remark is already updated when showError changes.
                CommonButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 60.dp),
                    text = stringResource(R.string.common_confirm),
                    size = ButtonSize.Medium,
                    onClick = {
                        viewModel.inputText.value = remarkText.value
                        viewModel.showError.value = false
                    }
                )
                Spacer(modifier = Modifier.height(100.dp))
            }
            // The close icon has a null contentDescription. It only clears showError and leaves
            // inputText untouched, so any edits made since the dialog opened are not kept.
            Image(
                painterResource(R.drawable.icon_common_dialog_close),
                null,
                modifier = Modifier
                    .size(100.dp)
                    .align(Alignment.TopEnd)
                    .clickWithEffect {
                        viewModel.showError.value = false
                    }
            )

        }


    }
}

/*
 * Wraps Compose's BasicTextField with a placeholder, optional decoration and a key filter. The
 * first overload passes its settings straight through and sends preview key events to
 * DeleteKeyFilter. Inside the decoration box it draws the decoration, then a Box holding the
 * placeholder and the editable text. The second overload lays the first inside a Row with an
 * optional clear image and a trailing slot. The caller owns the text: the field only reports edits
 * through onValueChange and shows whatever value is passed back in.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import ui.clickeffect.clickableNoIndication
import app.theme.ThemeColors

/**
 * A common text field that can be used to input text.
 *
 * Support decoration.
 *
 * @param textStyle the text style to use.
 */
@Composable
fun CommonTextField(
    value: String = "",
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    placeholder: String = "请输入",
    placeholderStyle: TextStyle = TextStyle.Default,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    singleLine: Boolean = false,
    textStyle: TextStyle = TextStyle.Default,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    brush: Brush = SolidColor(ThemeColors.defaultColor),
    centered: Boolean = false,
    decoration: (@Composable () -> Unit)? = null
) {
    // DeleteKeyFilter is appended to the caller's modifier, so any event it returns true for is
    // consumed before the field handles it.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.onPreviewKeyEvent(DeleteKeyFilter),
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        visualTransformation = visualTransformation,
        cursorBrush = brush,
        decorationBox = { innerTextField ->
            decoration?.invoke()
            Box(
                contentAlignment = if (centered) Alignment.CenterStart else Alignment.TopStart,
            ) {
                // The placeholder shows only while value is empty, so "" shows it and "a" hides
                // it; it is drawn first, so the editable text is laid over it.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        style = placeholderStyle,
                    )
                }
                // BasicTextField expects innerTextField to be called once in decorationBox;
                // without this call no text or cursor is shown.
                innerTextField()
            }
        }
    )
}

/**
 * [CommonTextField] in the form the payment terminal form calls it: the placeholder style as
 * phStyle, the cursor as cursorBrush, then a clear button while [showClear] and there is text, and
 * [trailingIcon] after the field.
 */
@Composable
fun CommonTextField(
    value: String = "",
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    placeholder: String = "",
    phStyle: TextStyle,
    singleLine: Boolean = false,
    textStyle: TextStyle = TextStyle.Default,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    cursorBrush: Brush = SolidColor(ThemeColors.defaultColor),
    showClear: Boolean = false,
    trailingIcon: @Composable () -> Unit = {}
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the field the width left after the clear image and trailing icon.
        // enabled, readOnly, visualTransformation, centered and decoration keep the first
        // overload's defaults here.
        CommonTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            placeholder = placeholder,
            placeholderStyle = phStyle,
            singleLine = singleLine,
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            brush = cursorBrush
        )
        // Tapping clear sends an empty string; once the caller passes that back, value is empty
        // and the button disappears.
        if (showClear && value.isNotEmpty()) {
            Image(
                painter = painterResource(R.drawable.ic_place_order_clear),
                contentDescription = null,
                modifier = Modifier.size(32.dp).clickableNoIndication { onValueChange("") }
            )
        }
        trailingIcon()
    }
}

/*
 * Builds a reusable confirm/cancel dialog in Compose. CommonDialog composes the platform Dialog
 * only while visible is true and passes its display parameters to CommonDialogContent.
 * CommonDialogContent stacks an optional icon, title, message and subtitle inside the card drawn
 * by DialogContentLayout, then ends with DialogButton, which places ConfirmButton and CancelButton
 * according to the ButtonArrangement value. Back press or an outside tap calls onDismissRequest,
 * and the buttons call onConfirm or onCancel. None of these callbacks changes visible, so the
 * caller must set it to false to close the dialog.
 */
package com.fensaren.phone_common.ui.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_common.R
import ui.clickeffect.clickableNoIndication

/**
 * When visible is false nothing is composed, so the dialog window is removed rather than hidden.
 * The default button labels come from string resources and are read during composition.
 */
@Composable
fun CommonDialog(
    visible: Boolean,
    @DrawableRes icon: Int? = null,
    title: String = "",
    message: String = "",
    annotatedMessage: AnnotatedString? = null,
    subtitle: String = "",
    textAlign: TextAlign = TextAlign.Center,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    arrangement: ButtonArrangement = ButtonArrangement.Horizontal,
    properties: DialogProperties = DialogProperties(),
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {},
    onDismissRequest: () -> Unit,
    extraContent: @Composable (() -> Unit)? = null,
    content: @Composable (() -> Unit)? = null,
) {
    if (visible) {
        // The dialog always sizes itself instead of using the platform default width
        val dialogProperties = DialogProperties(
            dismissOnBackPress = properties.dismissOnBackPress,
            dismissOnClickOutside = properties.dismissOnClickOutside,
            securePolicy = properties.securePolicy,
            usePlatformDefaultWidth = false
        )
        Dialog(
            onDismissRequest = onDismissRequest,
            properties = dialogProperties
        ) {
            CommonDialogContent(
                icon = icon,
                title = title,
                message = message,
                annotatedMessage = annotatedMessage,
                subtitle = subtitle,
                textAlign = textAlign,
                confirmText = confirmText,
                cancelText = cancelText,
                arrangement = arrangement,
                onConfirm = onConfirm,
                onCancel = onCancel,
                extraContent = extraContent,
                content = content
            )
        }
    }
}

/**
 * Draws only the card, without a Dialog window, so it can also be placed directly in another
 * layout. Each text block appears only when it is non-empty and is followed by a 20 dp gap.
 */
@Composable
fun CommonDialogContent(
    @DrawableRes icon: Int? = null,
    title: String = "",
    message: String = "",
    annotatedMessage: AnnotatedString? = null,
    subtitle: String = "",
    textAlign: TextAlign = TextAlign.Center,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    arrangement: ButtonArrangement = ButtonArrangement.Horizontal,
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {},
    extraContent: @Composable (() -> Unit)? = null,
    content: @Composable (() -> Unit)? = null,
) {
    DialogContentLayout {
        // A custom content replaces the whole default layout
        if (content != null) {
            content()
        } else {
            // A null icon or an id of zero or below skips both the image and its 40 dp gap.
            if (icon != null && icon > 0) {
                Image(
                    painter = painterResource(id = icon),
                    contentDescription = null,
                    modifier = Modifier
                )
                Spacer(Modifier.size(40.dp))
            }
            if (title.isNotEmpty()) {
                // The title is always centered, whatever textAlign is passed.
                Text(
                    text = title,
                    modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.title
                )
                Spacer(Modifier.size(20.dp))
            }

            // When annotatedMessage is set, message is ignored, even if it is non-empty.
            if (annotatedMessage != null) {
                Text(
                    text = annotatedMessage,
                    modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                    textAlign = textAlign,
                    style = AppTypography.body
                )
                Spacer(Modifier.size(20.dp))
            } else if (message.isNotEmpty()) {
                Text(
                    text = message,
                    modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                    textAlign = textAlign,
                    style = AppTypography.body
                )
                Spacer(Modifier.size(20.dp))
            }
            if (subtitle.isNotEmpty()) {
                Text(
                    text = subtitle,
                    modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                    textAlign = textAlign,
                    style = AppTypography.subtitle
                )
                Spacer(Modifier.size(20.dp))
            }
            // This adds a second gap after the last text block. For example, with a title and a
            // message the buttons sit 20 + 20 = 40 dp below the message. With no text at all this
            // gap is skipped, so the buttons follow the icon's 40 dp gap directly.
            if (title.isNotEmpty() || annotatedMessage != null || message.isNotEmpty() || subtitle.isNotEmpty()) {
                Spacer(Modifier.size(20.dp))
            }
            if (extraContent != null) {
                extraContent()
            }
            // In the default layout the buttons are always shown. Hiding them needs a custom
            // content.
            DialogButton(
                arrangement = arrangement,
                confirmText = confirmText,
                cancelText = cancelText,
                onConfirm = onConfirm,
                onCancel = onCancel
            )
        }
    }
}

/**
 * The card is 820 dp wide. Padding is applied after the width, so children get 820 − 2 × 60 = 700
 * dp. Clipping comes before the background, so the white fill takes the rounded shape.
 */
@Composable
internal fun DialogContentLayout(content: @Composable (() -> Unit)? = null) {
    Column(
        modifier = Modifier
            .clip(AppShapes.medium)
            .background(Color.White)
            .width(820.dp)
            .padding(horizontal = 60.dp, vertical = 100.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        content?.invoke()
    }
}

/**
 * The default arrangement here is Single, unlike the Horizontal default of the public dialog
 * functions.
 */
@Composable
internal fun DialogButton(
    arrangement: ButtonArrangement = ButtonArrangement.Single,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {}
) {
    when (arrangement) {
        ButtonArrangement.Vertical -> {
            // Confirm is placed above cancel, 40 dp apart.
            Column(
                verticalArrangement = Arrangement.spacedBy(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                ConfirmButton(
                    text = confirmText,
                    onClick = onConfirm
                )
                CancelButton(
                    text = cancelText,
                    onClick = onCancel,
                )
            }
        }

        ButtonArrangement.Horizontal -> {
            // Cancel is on the left and confirm on the right. With equal weights each button gets
            // half the width left after the spacing: (700 − 40) / 2 = 330 dp in the default card.
            Row(
                horizontalArrangement = Arrangement.spacedBy(40.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CancelButton(
                    modifier = Modifier.weight(1f),
                    text = cancelText,
                    onClick = onCancel,
                )
                ConfirmButton(
                    modifier = Modifier.weight(1f),
                    text = confirmText,
                    onClick = onConfirm
                )
            }
        }

        // Only the confirm button is shown, so cancelText and onCancel are unused in this case.
        ButtonArrangement.Single -> {
            ConfirmButton(
                text = confirmText,
                onClick = onConfirm
            )
        }

        else -> {
        }
    }
}

/**
 * A filled button in the theme state color with white text, 100 dp tall. The caller's modifier
 * comes first, so a weight from a Row applies before fillMaxWidth.
 */
@Composable
private fun ConfirmButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit = {}
) {
    // The clip comes before the click handler and the background, so both stay within the rounded
    // shape.
    Box(
        modifier = modifier
            .clip(AppShapes.medium)
            .height(100.dp)
            .fillMaxWidth()
            .background(ThemeColors.colorState)
            .clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = AppTypography.button.copy(color = Color.White)
        )
    }
}

/**
 * The outlined counterpart of ConfirmButton. It draws a 1 dp border in the state color with the
 * same shape, and has no fill, so the white card shows through.
 */
@Composable
private fun CancelButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit = {}
) {
    Box(
        modifier = modifier
            .clip(AppShapes.medium)
            .height(100.dp)
            .fillMaxWidth()
            .border(1.dp, ThemeColors.colorState, AppShapes.medium)
            .clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The text uses the state color so it matches the border against the white background.
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = AppTypography.button.copy(color = ThemeColors.colorState)
        )
    }
}

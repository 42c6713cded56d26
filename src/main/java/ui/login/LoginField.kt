/*
 * Two composables draw the login form's user-name and password inputs, each as a label, a spacer
 * and a bordered row holding an icon, a single-line BasicTextField and a trailing icon. The caller
 * owns the text: it passes value in and gets every edit back through valueChange. Each composable
 * keeps only local state: a focus flag that picks the border colour, plus a visibility flag in the
 * password field. When focus enters a field's column, a coroutine waits 250 ms and then asks the
 * caller's BringIntoViewRequester to scroll. When focus leaves, the soft keyboard is hidden
 * through the host View.
 */
package ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.KeyboardUtils
import com.fensaren.phone_login.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication

/**
 * The requester is never attached to a modifier here, so what bringIntoView scrolls depends on
 * where the caller attached it.
 */
@Composable
internal fun LoginNameField(
    value: String,
    valueChange: (String) -> Unit,
    bringIntoViewRequester: BringIntoViewRequester
) {
    // The scope is tied to this composition, so pending delayed scroll coroutines are cancelled
    // when the field leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // The requester is remembered, so it stays the same object across recompositions; that keeps
    // the LaunchedEffect key below stable.
    val focusRequester = remember { FocusRequester() }
    // The host View is used only as the argument to KeyboardUtils.hideSoftInput.
    val keyboard = LocalView.current
    // This tracks the inner text field's focus, not the column's, and only chooses the border
    // colour.
    var isFocused by remember { mutableStateOf(false) }
    
    // Because the key is the remembered requester, the focus request runs once when the field
    // enters composition, not on every recomposition.
    LaunchedEffect(focusRequester) {
        /* 在 key 变化时重新执行 */
        focusRequester.requestFocus()
    }
    
    // The column's focus modifiers observe focus inside its children, so they react when the text
    // field gains or loses focus.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged {
                // KeyboardUtils.hideSoftInput is called only when focus leaves the column, never when it
                // arrives.
                if (!it.isFocused) {
                    KeyboardUtils.hideSoftInput(keyboard)
                }
            }
            .onFocusEvent {
                if (it.isFocused) {
                    // Each focus event launches its own coroutine, and none cancels an earlier
                    // one, so quick refocusing can queue several scroll requests.
                    coroutineScope.launch {
                        // bringIntoView suspends, so it runs inside the launched coroutine after a
                        // fixed 250 ms wait rather than inside the focus callback.
                        delay(250)
                        bringIntoViewRequester.bringIntoView()
                    }
                }
            }
            .focusRequester(focusRequester),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.login_user_name),
            style = AppTypography.label.copy(
                color = ThemeColors.colorD
            )
        )
        Spacer(Modifier.height(20.dp))
        // Clip comes before background so the fill follows the rounded shape, and the border is
        // drawn with the same shape; padding applied last sets the inner spacing, 40 dp across and
        // 26 dp down.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppShapes.medium)
                .background(color = Color(0xFFFDFDFF))
                .border(
                    2.dp,
                    if (isFocused) ThemeColors.defaultColor else ThemeColors.colorM,
                    AppShapes.medium
                )
                .padding(horizontal = 40.dp, vertical = 26.dp),
            horizontalArrangement = Arrangement.spacedBy(40.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_login_name),
                contentDescription = null,
                modifier = Modifier
                    .size(48.dp)
            )
            // weight(1f) gives the text field the width left after the 48 dp icons and the 40 dp
            // gaps between row children.
            BasicTextField(
                value = value,
                onValueChange = valueChange,
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged {
                        isFocused = it.isFocused
                    },
                textStyle = AppTypography.body.copy(color = ThemeColors.colorC),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    autoCorrect = true,
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions.Default,
                singleLine = true,
                cursorBrush = SolidColor(ThemeColors.defaultColor),
            )
            // isNotBlank hides the clear icon for whitespace-only text too, so a value of three
            // spaces shows no clear button even though it is not empty.
            if (value.isNotBlank()) {
                Image(
                    painter = painterResource(R.drawable.ic_text_field_clear),
                    contentDescription = null,
                    modifier = Modifier
                        .size(48.dp)
                        .clickableNoIndication {
                            // Clearing goes through the callback, so the text only empties once
                            // the caller applies the new value.
                            valueChange("")
                        }
                )
            }
        }
    }
}

/**
 * This composable has the same layout and focus handling as the name field, but it requests no
 * focus on entry, so it is focused only by a tap or by other focus movement.
 */
@Composable
internal fun LoginPasswordField(
    value: String,
    valueChange: (String) -> Unit,
    bringIntoViewRequester: BringIntoViewRequester
) {
    val coroutineScope = rememberCoroutineScope()
    // The visibility flag starts false, so the password is masked at first; it resets to masked if
    // the composable leaves composition.
    var passwordVisible by remember {
        mutableStateOf(false)
    }
    val keyboard = LocalView.current
    var isFocused by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged {
                if (!it.isFocused) {
                    KeyboardUtils.hideSoftInput(keyboard)
                }
            }.onFocusEvent {
                if (it.isFocused) {
                    coroutineScope.launch {
                        delay(250)
                        bringIntoViewRequester.bringIntoView()
                    }
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.login_password),
            style = AppTypography.label.copy(color = ThemeColors.colorD)
        )
        Spacer(Modifier.height(20.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppShapes.medium)
                .background(color = Color(0xFFFDFDFF))
                .border(
                    2.dp,
                    if (isFocused) ThemeColors.defaultColor else ThemeColors.colorM,
                    AppShapes.medium
                )
                .padding(horizontal = 40.dp, vertical = 26.dp),
            horizontalArrangement = Arrangement.spacedBy(40.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_login_password),
                contentDescription = null,
                modifier = Modifier
                    .size(48.dp)
            )
            // The Password keyboard type only changes the kind of soft keyboard shown; masking
            // comes from the visual transformation below.
            BasicTextField(
                value = value,
                onValueChange = valueChange,
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged {
                        isFocused = it.isFocused
                    },
                textStyle = AppTypography.body.copy(color = ThemeColors.colorC),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    autoCorrect = true,
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = {
                    
                }),
                singleLine = true,
                visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                cursorBrush = SolidColor(ThemeColors.defaultColor),
            )
            // Tapping flips passwordVisible, which switches both this icon and the field's visual
            // transformation in the same recomposition.
            Image(
                painter = painterResource(
                    if (passwordVisible)
                        R.drawable.ic_password_show
                    else
                        R.drawable.ic_password_hide
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(48.dp)
                    .clickableNoIndication { passwordVisible = !passwordVisible }
            )
        }
    }
}

/*
 * Builds the login screen in Compose: a scrolling column holds a kiosk-settings shortcut, a logo,
 * username and password fields and a login button, and a loading overlay and a toast are drawn
 * over it. Field text, load state and the toast message all come from LoginViewModel, and the page
 * reads them again on each composition. The page changes that state only through setUsername,
 * setPassword, login and by clearing applyEntrance. Login can run only when both fields are
 * non-blank, and pressing the button hides the soft keyboard before calling login.
 */
package com.fensaren.phone_login.ui.page

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.KeyboardUtils
import com.google.accompanist.insets.navigationBarsWithImePadding
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.CommonLoading
import com.fensaren.phone_common.ui.view.CommonToast
import com.fensaren.phone_common.ui.view.commonButton
import com.fensaren.phone_login.R
import com.fensaren.phone_login.view_model.LoginViewModel
import app.terminal.TerminalRoutes
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication
import ui.login.LoginNameField
import ui.login.LoginPasswordField

/**
 * Draws a rounded, outlined row with an icon and a label, and tapping anywhere on it opens the
 * hardware self-test route without a ripple.
 */
@Composable
private fun KioskSettingButton() {
    val buttonShape = AppShapes.medium

    // Clip, background and border all use one shape, so the white fill and the black outline
    // follow the same corners. The padding comes after the border, so the content sits 20 dp
    // inside the outline.
    Row(
        modifier = Modifier
            .height(60.dp)
            .clip(buttonShape)
            .background(Color.White, buttonShape)
            .border(1.dp, Color.Black, buttonShape)
            .padding(horizontal = 20.dp)
            .clickableNoIndication {
                // Only navigates and changes no login state, so it works whether or not the fields
                // are filled in.
                TerminalRoutes.hardwareSelfTestRoute()
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_kiosk_setting),
            contentDescription = null,
            modifier = Modifier.size(40.dp)
        )
        Text(
            text = stringResource(id = R.string.kiosk_settings),
            style = AppTypography.label.copy(color = ThemeColors.colorC),
        )
    }
}

@Composable
fun LoginPage() {
    val context = LocalContext.current
    // This cast throws ClassCastException when the composition's context is not itself an
    // Activity, for example a ContextWrapper. The Activity is needed only by
    // KeyboardUtils.hideSoftInput.
    val appCompatActivity = context as Activity
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so every
    // recomposition gets the same LoginViewModel and its field values.
    val loginViewModel: LoginViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    // 输入框与登录按钮共用，用于将其滚动到可见区域
    val bringIntoViewRequester = remember { BringIntoViewRequester() }

    // 校验规则：用户名和密码都不能为空
    val isButtonEnabled = !loginViewModel.username.value.isBlank() && !loginViewModel.password.value.isBlank()

    // Read once per composition and used after the column to decide whether the dimming overlay is
    // drawn.
    val loadState = loginViewModel.loadState.value

    // navigationBarsWithImePadding and the fixed padding come after verticalScroll, so they add to
    // the scrolled content's height. When the keyboard opens, the content grows and can be
    // scrolled up above it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.White)
            .verticalScroll(rememberScrollState())
            .navigationBarsWithImePadding()
            .padding(start = 40.dp, top = 48.dp, end = 40.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Arrangement.End places this button at the right edge, above the logo.
            KioskSettingButton()
        }

        // Main logo
        Image(
            painter = painterResource(id = R.drawable.ic_login_logo),
            contentDescription = null,
            modifier = Modifier.size(512.dp)
        )

        // 为Top Image设置间距
        Spacer(modifier = Modifier.height(36.dp))

        // Username Input
        LoginNameField(
            value = loginViewModel.username.value,
            valueChange = { loginViewModel.setUsername(it) },
            bringIntoViewRequester = bringIntoViewRequester
        )

        Spacer(modifier = Modifier.height(80.dp))

        // Password Input
        LoginPasswordField(
            value = loginViewModel.password.value,
            valueChange = { loginViewModel.setPassword(it) },
            bringIntoViewRequester = bringIntoViewRequester
        )

        // The fixed heights add up to far more than many screens: 48 + 60 + 512 + 36 + 80 + 100 +
        // 32 = 868 dp before the fields and the button are counted. This is why the column has to
        // scroll.
        Spacer(modifier = Modifier.height(100.dp))

        // Login Button
        commonButton(
            modifier = Modifier
                .width(400.dp)
                .bringIntoViewRequester(bringIntoViewRequester),
            text = stringResource(id = R.string.login_button_text),
            style = ButtonStyle.Primary,
            enabled = isButtonEnabled,
            color = ThemeColors.defaultColor,
            shape = AppShapes.medium,
            onClick = {
                if (isButtonEnabled) {
                    // Uses the isButtonEnabled value captured in this composition, so the check
                    // repeats the enabled rule even if the lambda is called directly.
                    KeyboardUtils.hideSoftInput(appCompatActivity)
                    // The page sees the result of login only through loadState and applyEntrance.
                    loginViewModel.login()
                }

            })
    }

    // Drawn after the column so that it lies on top, and the 0.6 alpha black dims the form
    // underneath while loading.
    if (loadState == LoadState.Loading) {
        CommonLoading(modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f)))
    }


    // 显示Toast消息
    if (loginViewModel.applyEntrance.value.isNotBlank()) {
        // The toast shows only while applyEntrance is non-blank, so whitespace-only text never
        // appears. Dismissing it resets the text to "", which hides it on the next recomposition.
        CommonToast(
            text = loginViewModel.applyEntrance.value,
            onDismissRequest = {
                loginViewModel.applyEntrance.value = ""
            }
        )
    }

}

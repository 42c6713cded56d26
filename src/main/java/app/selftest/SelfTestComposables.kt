/*
 * Holds a composable lambda that draws the common app bar titled with the kiosk_settings string,
 * with 2 dp elevation and no back button.
 */
package app.selftest

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ui.view.CommonAppBar

object SelfTestComposables {
    val appBar: @Composable () -> Unit = {

        CommonAppBar(
            title = stringResource(R.string.kiosk_settings),
            elevation = 2.dp,
            showBack = false,
        )

    }
}

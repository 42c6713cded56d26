/*
 * Supplies the checkout history page's top bar: a CommonAppBar titled with the checkout_history
 * string resource.
 */
package com.fensaren.phone_checkout.checkout_history.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_checkout.R
import com.fensaren.phone_common.ui.view.CommonAppBar

object CheckoutHistoryPageComposables {
    val topBar = @Composable {
        CommonAppBar(
            title = stringResource(R.string.checkout_history),
        )
    }
}

/*
 * Draws a checkout bar as three stacked pieces: a thin divider, a white row with a total label, an
 * optional quantity control and the formatted price, and a black row with cancel and add-to-cart
 * buttons. The composable emits these siblings without a container of its own, so the caller's
 * layout decides how they stack. Quantity changes, cancel and add-to-cart are all reported through
 * callbacks. The bar holds no state, and count and price are shown as passed in.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.project_common.utils.PriceFormatter

/**
 * Passing null for onOperate hides the quantity control; enabled affects only the add-to-cart
 * button, and only when useEnabled is true.
 */
@Composable
fun OrderAddCartBottomBar(
    price: Long,
    count: Int = 1,
    onOperate: ((DishesOperate) -> Unit)? = null,
    onCancel: () -> Unit = {},
    onAddToCart: () -> Unit = {},
    enabled: Boolean = true,
    addToCartTextRes: Int = R.string.kiosk_add_to_cart,
    useEnabled: Boolean = true
) {

    Box (
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(ThemeColors.colorP)
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(40.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label, the middle slot and the price group each take weight 1f, so they split the
        // inner width into equal thirds: a 1080dp row with 40dp padding per side leaves 1000dp,
        // about 333dp per third. A long label is cut to one ellipsized line instead of pushing the
        // others aside.
        Text(
            text = stringResource(R.string.total),
            modifier = Modifier.weight(1f),
            style = AppTypography.label.copy(color = ThemeColors.colorC),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
        // The Spacer in the else branch keeps the middle third reserved, so the price stays in the
        // same right-aligned spot whether or not the adder is shown.
        if (onOperate != null) {
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // The lambda forwards each operation to onOperate, which is smart-cast to non-null
                // inside this branch.
                DishesAdder(count = count, onOperate = { onOperate(it) })
            }
        } else {
            Spacer(Modifier.weight(1f))
        }
        // Bottom alignment lines up the smaller currency symbol with the base of the larger
        // amount, and the symbol is lifted 4dp above it.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Bottom
        ) {
            val priceFormatter = PriceFormatter
            Text(
                text = priceFormatter.currencySymbol,
                modifier = Modifier.padding(bottom = 4.dp),
                style = AppTypography.label.copy(color = ThemeColors.colorC),
            )
            Text(
                text = priceFormatter.formatAmount(price),
                style = AppTypography.amount.copy(color = ThemeColors.colorC),
            )
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Black)
            .padding(40.dp),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
        verticalAlignment = Alignment.Top
    ) {
            // The cancel button has a fixed width and its own background colour, which overrides
            // the primary style.
            CommonButton(
                modifier = Modifier
                    .width(334.dp)
                    .height(100.dp),
                text = stringResource(R.string.common_cancel),
                size = ButtonSize.Medium,
                onClick = onCancel,
                style = ButtonStyle.Primary,
                backgroundColor = Color(0xFFD33636)
            )

            // Weight 1f gives this button whatever width is left: with 1000dp inner width, 1000 -
            // 334 - 40 spacing leaves 626dp.
            CommonButton(
                modifier = Modifier
                    .weight(1f)
                    .height(100.dp),
                text = stringResource(addToCartTextRes),
                size = ButtonSize.Medium,
                onClick = onAddToCart,
                // Without useEnabled the button is always enabled.
                enabled = if (useEnabled) enabled else true,
                style = ButtonStyle.Primary
            )

    }

}

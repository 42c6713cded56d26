/*
 * Holds the composable content blocks of the special-discount page as values of one object, so the
 * same lambda instances can be passed to layout slots. The app bar and padding lambdas take no
 * receiver. The tips and title lambdas are LazyItemScope extensions, so they only fit as items of
 * a lazy list. Texts are resolved from string resources during composition.
 */
package com.fensaren.phone_checkout.special_discount.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import checkout.specialdiscount.ui.RequireTitleView
import com.fensaren.phone_checkout.R
import com.fensaren.phone_common.ui.view.CommonAppBar

object SpecialDiscountPageLambdas {
    val payLabelLambda = @Composable {
        CommonAppBar(
            title = stringResource(R.string.pay_special_discount)
        )
    }
    /**
     * Only the bottom inset is forwarded to PageContentView; top and side padding from the caller
     * are not used.
     */
    val paddingLambda = @Composable { padding: PaddingValues ->
        PageContentView(padding.calculateBottomPadding())
    }
    val tipsLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.pay_select_dishes_to_discount_tips),
            modifier = Modifier
                .fillMaxWidth()
                .background(ThemeColors.colorV)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            style = AppTypography.body.copy(color = ThemeColors.colorState)
        )
    }

    val discountTitleLambda: @Composable LazyItemScope.() -> Unit = {
        RequireTitleView(
            modifier = Modifier.padding(top = 20.dp),
            text = stringResource(R.string.pay_select_dishes_to_discount)
        )
    }
}

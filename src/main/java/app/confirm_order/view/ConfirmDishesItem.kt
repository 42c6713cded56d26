/*
 * Draws one cart dish on the order confirmation screen as a vertical stack: a top row with the
 * dish name and quantity, then optional attribute tags, an optional remark entry, and an optional
 * divider below. All content comes from the passed ShoppingCarDishes, and the only interaction is
 * the optional remark click callback. Which optional pieces appear depends on the dish's weight
 * flag, its selected sku, options and needs, and on the showDivider and onRemarkClick arguments.
 */
package app.confirm_order.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_common.order.view.DishRemarkView
import com.fensaren.phone_common.order.view.DishesAttrTag
import com.fensaren.project_common.utils.PriceFormatter
import order.convert.collectDishNames
import com.google.accompanist.flowlayout.FlowRow

/**
 * contentPadding wraps the whole item, divider included. A null onRemarkClick hides the remark
 * entry entirely rather than showing it without a click action.
 */
@Composable
fun ConfirmDishesItem(
    contentPadding: PaddingValues = PaddingValues(0.dp),
    showDivider: Boolean = true,
    dish: ShoppingCarDishes,
    onRemarkClick: (() -> Unit)? = null
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(contentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) lets this column take the row's full remaining width. spacedBy(16.dp)
            // puts a 16dp gap between the name row, the tags and the remark.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The name text has weight(1f), so it shrinks to fit and the quantity keeps
                    // its natural width. Long names are cut at two lines with an ellipsis.
                    Text(
                        text = buildAnnotatedString {
                            // Weighed dishes get a smaller caption-styled prefix holding the
                            // weight and its unit in parentheses. A null weight is formatted as
                            // 0.0. The trailing space keeps the prefix apart from the name.
                            if (dish.dish.is_weight_dishes) {
                                withStyle(
                                    style = SpanStyle(
                                        color = ThemeColors.colorState,
                                        fontSize = AppTypography.caption.fontSize,
                                        fontWeight = AppTypography.caption.fontWeight
                                    )
                                ) {
                                    append(
                                        "(${
                                            PriceFormatter.formatLocale(
                                                dish.weight ?: 0.0,
                                                PriceFormatter.fractionDigits
                                            )
                                        }${dish.dish.weight_unit}) "
                                    )
                                }
                            }
                            withStyle(
                                style = SpanStyle(
                                    color = ThemeColors.colorD,
                                    fontSize = AppTypography.body.fontSize,
                                    fontWeight = AppTypography.body.fontWeight
                                )
                            ) { append(dish.dish.name) }

                        }, modifier = Modifier.weight(1f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    // Shows the quantity with an x prefix, so a quantity of 3 reads "x3". The 40dp
                    // start padding keeps it apart from the name.
                    Text(
                        text = "x${dish.quantity.value}",
                        modifier = Modifier.padding(start = 40.dp),
                        style = AppTypography.body
                            .copy(color = ThemeColors.colorD),
                    )
                }
                // The tag row is hidden only when the sku is null and the options and needs are
                // both null or empty. A single selected option is enough to show it.
                if (!(dish.selectedSku == null && dish.selectedOptions.isNullOrEmpty() && dish.selectedNeeds.isNullOrEmpty())) {
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        mainAxisSpacing = 8.dp,
                        crossAxisSpacing = 8.dp
                    ) {
                        // collectDishNames supplies the tag labels. Each label becomes one
                        // DishesAttrTag, and FlowRow wraps them onto new lines with 8dp gaps.
                        val names =
                            dish.collectDishNames()
                        for (name in names) {
                            DishesAttrTag(name)
                        }
                    }
                }
                if (onRemarkClick != null) {
                    // A null remark is passed as an empty string, so DishRemarkView always gets a
                    // non-null value.
                    DishRemarkView(
                        paddingValues = PaddingValues(top = 2.dp),
                        remark = dish.remark ?: "",
                        onClick = onRemarkClick
                    )
                }
            }
        }
        if (showDivider) {
            // The padding is applied before height, so the line is 1dp thick. The divider takes 34
            // + 1 + 34 = 69dp of vertical space.
            Divider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 34.dp)
                    .height(1.dp),
                color = ThemeColors.colorR
            )
        }
    }
}

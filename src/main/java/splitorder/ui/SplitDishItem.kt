/*
 * Renders one dish row of a split-order list: a selection icon, the dish name with its tags, the
 * price, and either the dish's total count or a quantity stepper. The row keeps no state of its
 * own. It reads isSelected, quantity and dishes_price from the SplitDish through their .value and
 * reports taps through three callbacks, so the caller changes that data and the row is drawn
 * again. The minus and plus taps are filtered here so that addSelectedDish only fires below
 * total_quantity and subSelectedDish only fires above 1.
 */
package splitorder.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import ext.isTrue
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.split_order.model.SplitDish
import com.fensaren.phone_common.order.view.DishesAttrTag
import com.fensaren.project_common.utils.PriceFormatter
import ui.clickeffect.clickWithEffect
import com.google.accompanist.flowlayout.FlowRow

/**
 * selectDish is used both for a tap on the row and for pressing minus at quantity 1,
 * subSelectedDish for lowering a quantity above 1, and addSelectedDish for raising it below
 * total_quantity; showDivider draws a bottom line.
 */
@Composable
fun SplitDishItem(
    splitDish: SplitDish,
    selectDish: () -> Unit,
    subSelectedDish: () -> Unit,
    addSelectedDish: () -> Unit,
    showDivider: Boolean = false
) {

    // A Box is used so the divider can be aligned to the bottom edge over the row content.
    Box(Modifier) {
        // The click handler sits before the padding, so the whole padded area, not just the
        // content, responds to the tap that calls selectDish.
        Row(Modifier
            .fillMaxWidth()
            .clickWithEffect { selectDish.invoke() }
            .padding(horizontal = 12.0.dp, vertical = 16.0.dp),
            horizontalArrangement = Arrangement.spacedBy(8.0.dp),
            verticalAlignment = Alignment.Top
        ) {

            // The 24dp icon only reflects isSelected; the tap is handled by the enclosing row.
            Image(
                painter = painterResource(if (splitDish.isSelected.value) R.drawable.ic_split_selected else R.drawable.ic_split_unselected),
                contentDescription = null,
                modifier = Modifier.size(24.0.dp)
            )
            // weight(1f) gives this column all the width left after the 24dp icon and the 8dp
            // spacing.
            Column(Modifier.weight(1f),verticalArrangement = Arrangement.spacedBy(12.dp)) {

                Row(Modifier.fillMaxWidth(),verticalAlignment = Alignment.Top) {
                    // The name column takes the free width so the selected-state total text stays
                    // pinned to the right.
                    Column(Modifier.weight(1f),verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            text = splitDish.dish_name,
                            style = AppTypography.body.copy(
                                color = ThemeColors.colorC
                            )
                        )

                        // Wrapping row of the dish's tags
                        FlowRow(modifier =  Modifier.fillMaxWidth(), mainAxisSpacing = 8.dp, crossAxisSpacing = 8.dp) {
                            // The duty-free tag appears only when both the inclusive-tax and
                            // tax-free flags pass isTrue; either one alone shows nothing.
                            if (splitDish.dishesItem.is_inclusive_tax.isTrue() && splitDish.dishesItem.is_tax_free.isTrue()) {
                                DishesAttrTag(stringResource(R.string.common_duty_free),true)
                            }
                            // One tag per attribute string; an empty list adds no tags after the
                            // optional duty-free one.
                            splitDish.dish_attrs.forEach {attr->
                                DishesAttrTag(attr,true)
                            }
                        }
                    }
                    // When the dish is selected the total available count moves up here, because
                    // the badge spot below is taken by the stepper.
                    if(splitDish.isSelected.value){
                        Text(
                            text = "Total ${splitDish.total_quantity} pcs",
                            style = AppTypography.amount.copy(
                                color = ThemeColors.colorO
                            )
                        )
                    }
                }
                Row(Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ){
                    // PriceFormatter receives dishes_price.value converted to a Long.
                    Text(
                        text = PriceFormatter.formatWithSymbol(
                            splitDish.dishes_price.value.toLong()
                        ),
                        style = AppTypography.price.copy(
                            color = ThemeColors.colorC
                        )
                    )
                    // Unselected rows show a badge with total_quantity; selected rows show the
                    // minus, current quantity and plus controls instead.
                    if(!splitDish.isSelected.value){
                        // The minimum width equals the 20dp height, so a one-digit count gets a
                        // compact badge while longer counts widen it.
                        Box(Modifier
                            .widthIn(min = 20.dp)
                            .height(20.dp)
                            .clip(AppShapes.medium)
                            .background(ThemeColors.colorR)
                            .padding(horizontal = 4.dp),
                            contentAlignment = Alignment.Center
                        ){
                            Text(
                                text = "${splitDish.total_quantity}",
                                style = AppTypography.body.copy(
                                    color = ThemeColors.colorC
                                )
                            )
                        }
                    }else{
                        Row(Modifier,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ){
                            Image(
                                painter = painterResource(R.drawable.ic_split_sub_enable),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(24.dp)
                                    .clickWithEffect {
                                        // With quantity 3 a tap calls subSelectedDish; with
                                        // quantity 1 it calls selectDish instead, so the stepper
                                        // never itself asks for a quantity below 1.
                                        if(splitDish.quantity.value > 1){
                                            subSelectedDish.invoke()
                                        }else {
                                            selectDish.invoke()
                                        }
                                    }
                            )
                            Text(
                                text = "${splitDish.quantity.value}",
                                style = AppTypography.body.copy(
                                    color = ThemeColors.colorC
                                )
                            )
                            // The plus icon turns to its disabled drawable once quantity reaches
                            // total_quantity, for example 4 of 4.
                            Image(
                                painter = painterResource(
                                    if(splitDish.quantity.value >= splitDish.total_quantity)
                                        R.drawable.ic_split_add_unable
                                    else
                                        R.drawable.ic_split_add_enable
                                ),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(24.dp)
                                    .clickWithEffect {
                                        // This check uses the same comparison as the drawable, so
                                        // a plus icon drawn as disabled never calls
                                        // addSelectedDish.
                                        if(splitDish.quantity.value < splitDish.total_quantity) {
                                            addSelectedDish.invoke()
                                        }
                                    }
                            )
                        }
                    }
                }
            }
        }
        // The divider is drawn inside the Box at its bottom edge rather than below the row, and
        // its 12dp inset matches the row's horizontal padding.
        if(showDivider){
            Divider(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(1.dp)
                    .padding(horizontal = 12.0.dp),
                color = ThemeColors.colorR
            )
        }
    }
}

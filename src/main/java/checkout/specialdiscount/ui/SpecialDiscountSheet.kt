/*
 * Shows special discount settings as a list of tappable options inside
 * CommonOptionSheetContentView. Each setting becomes a full-width row with its name and a
 * formatted value, in list order. A tap on a row hands that setting back through onClick.
 * cancelOnClick goes straight to the common sheet view.
 */
package checkout.specialdiscount.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.phone_common.ui.view.CommonOptionSheetContentView
import com.fensaren.project_common.utils.PriceFormatter
import ui.clickeffect.clickableNoIndication

/**
 * Draws one 50dp option row; the whole row is the tap target, not just the text.
 */
@Composable
private fun itemView(name: String, value: String, onClick: () -> Unit) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .height(50.dp)
        .background(Color.White)
        .padding(horizontal = 16.dp)
        .clickableNoIndication {
            onClick()
        },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically) {

        // The name has weight 1f, so it takes whatever space the value leaves and is cut with an
        // ellipsis first on narrow screens.
        Text(
            name,
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTypography.body.copy(
                color = ThemeColors.colorC
            ))
        // Without a weight, the value keeps its natural width and stays at the right edge after
        // the name.
        Text(
            value,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTypography.body.copy(
                color = ThemeColors.colorC
            ))
    }
}

@Composable
fun selectSpecialDiscountSheet(
    specialDiscountSettingList: List<SpecialDiscountSettingModel>,
    cancelOnClick: () -> Unit,
    onClick: (SpecialDiscountSettingModel) -> Unit
) {
    CommonOptionSheetContentView(cancelOnClick) {
        // An empty list renders no rows. Any type other than the exact string
        // special_discount_amount falls to the percentage branch, so a value of 10 shows as "10%".
        for (model in specialDiscountSettingList) {
            // Amount discounts show a formatted negative price, others a percentage
            itemView(model.name,
                value = if (model.type == "special_discount_amount") {
                    "-${PriceFormatter.formatWithSymbol(model.value.toLong())}"
                } else {
                    "${model.value}%"
                }
                , onClick = {
                onClick(model)
            })
        }
    }
}

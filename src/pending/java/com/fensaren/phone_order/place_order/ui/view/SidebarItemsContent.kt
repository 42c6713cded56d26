/*
 * Renders one row of the builder's step sidebar inside a lazy list. For the step at the given
 * index, it asks PizzaBuilderHelper whether the step is satisfied with nested steps included, and
 * shows a checked or unchecked icon to match. The selected row is drawn as a white rectangle with
 * an accent bar. Other rows use the unselected background and may round the corner next to the
 * selected row. Clicking a row reports its index through onSelect.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import phone_order.combo.PizzaBuilderHelper
import com.fensaren.data.dish.model.PizzaBuilderStep
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication
import app.icons.ComboSelectIcon
import app.icons.ComboUnselectIcon
import app.icons.IconScope

// Sidebar entry for one builder step: state icon, title and a marker on the selected step.
class SidebarItemsContent(
    private val items: List<PizzaBuilderStep>,
    private val selectedIndex: Int,
    private val pizzaBuilder: PizzaBuilderHelper,
    private val viewModel: PlaceOrderViewModel,
    private val onSelect: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val step = items[index]
        val isSelected = index == selectedIndex
        // The check state is recomputed by the helper on every recomposition of this row, with
        // nestedSteps set to true.
        val stepSatisfied = pizzaBuilder.isStepSatisfied(
            viewModel = viewModel,
            step = step,
            nestedSteps = true,
        )
        // Only the direct neighbours of the selected row get a rounded corner, on the side facing
        // it. Example: with selectedIndex 3, row 4 gets a 20.dp top-end corner, row 2 gets a 20.dp
        // bottom-end corner, and every other row stays square.
        val shape = RoundedCornerShape(
            topStart = CornerSize(0.dp),
            topEnd = CornerSize(if (selectedIndex + 1 == index) 20.dp else 0.dp),
            bottomEnd = CornerSize(if (selectedIndex - 1 == index) 20.dp else 0.dp),
            bottomStart = CornerSize(0.dp)
        )
        // remember keyed on onSelect and index keeps the same SidebarSelectAction across
        // recompositions until either key changes, so itemClickable gets a stable handler.
        val onClick = remember(onSelect, index) { SidebarSelectAction(onSelect, index) }
        // Every row is a fixed 168.dp tall. The selected row ignores the computed shape and uses a
        // white rectangle, while other rows take the palette's unselected colour with that shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(168.dp)
                .background(
                    color = if (isSelected) Color.White else ThemeColors.colorR,
                    shape = if (isSelected) RectangleShape else shape,
                )
                .clickableNoIndication(onClick = onClick),
            contentAlignment = Alignment.CenterStart
        ) {
            // The icon sits 20.dp from the start and is 24.dp wide. The title therefore starts at
            // 20.dp + 34.dp, leaving 10.dp of gap. A null title shows as empty text, cut to two
            // lines with an ellipsis.
            Image(
                painter = rememberVectorPainter(
                    image = if (stepSatisfied) IconScope.ComboSelectIcon else IconScope.ComboUnselectIcon
                ),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 20.dp)
                    .size(24.dp)
            )

            // Step title
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp + 34.dp, end = 20.dp),
                text = step.title ?: "",
                style = AppTypography.title.copy(color = ThemeColors.colorC),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            // This strip is drawn last in the Box, so it lies on top along the start edge. It is
            // 10.dp wide and spans the full row height, ending before the icon at 20.dp.
            if (isSelected) {
                Box(
                    modifier = Modifier
                        .align(alignment = Alignment.CenterStart)
                        .fillMaxHeight()
                        .width(10.dp)
                        .background(color = ThemeColors.colorState)
                )
            }
        }
    }
}

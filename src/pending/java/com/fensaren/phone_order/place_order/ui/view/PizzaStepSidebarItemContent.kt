/*
 * Draws one row of a lazy sidebar that lists pizza builder steps, marking the selected step and
 * showing whether each step is done. The constructor captures the step list, the selected
 * position, the pizza builder and view model used to judge completion, and a selection callback.
 * The invoke operator is called once per row with the list's item scope and the row index. Tapping
 * a row passes its index to onSelect.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.icons.ComboSelectIcon
import app.icons.ComboUnselectIcon
import app.pricing.PizzaBuilder
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.data.dish.model.PizzaBuilderStep
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import app.icons.IconScope
import ui.clickeffect.clickWithEffect

/**
 * selectedIndex is a plain Int fixed at construction, not observed state, so a changed selection
 * shows only in a newly built instance.
 */
class PizzaStepSidebarItemContent(
    private val items: List<PizzaBuilderStep>,
    private val selectedIndex: Int,
    private val pizzaBuilder: PizzaBuilder,
    private val viewModel: PlaceOrderViewModel,
    private val onSelect: (Int) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexing throws if index is outside items, so callers must pass indices within the
        // list's size.
        val item = items[index]
        val isSelected = index == selectedIndex
        // Completion is decided by the pizza builder against the view model and only chooses
        // between the checked and unchecked icon below.
        val isDone = pizzaBuilder.isStepDone(viewModel, item, true)
        // Round the corners that border the selected step
        val shape = RoundedCornerShape(
            CornerSize(0.dp),
            CornerSize(if (selectedIndex + 1 == index) 20.dp else 0.dp),
            CornerSize(if (selectedIndex - 1 == index) 20.dp else 0.dp),
            CornerSize(0.dp),
        )

        with(scope) {
            // The selected row is white with square corners, and the other rows use the sidebar
            // color with the computed shape. For example, with selectedIndex 2, row 3 rounds its
            // top-end corner, row 1 rounds its bottom-end corner, and every other row stays
            // square.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(168.dp)
                    .background(
                        color = if (isSelected) {
                            Color.White
                        } else {
                            ThemeColors.colorR
                        },
                        shape = if (isSelected) RectangleShape else shape
                    )
                    .clickWithEffect(
                        onClick = { onSelect(index) }
                    ),
                contentAlignment = Alignment.CenterStart
            ) {
                Image(
                    modifier = Modifier.padding(start = 20.dp).size(24.dp),
                    painter = rememberVectorPainter(
                        if (isDone) IconScope.ComboSelectIcon else IconScope.ComboUnselectIcon
                    ),
                    contentDescription = null,
                )

                // The 54dp start padding covers the 20dp inset, the 24dp icon and a 10dp gap.
                // Titles longer than two lines are ellipsized, and a null title shows as empty
                // text.
                Text(
                    modifier = Modifier.fillMaxWidth().padding(start = 20.dp + 24.dp + 10.dp, end = 20.dp),
                    text = item.title.orEmpty(),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.title.copy(
                        color = ThemeColors.colorE
                    ),
                )

                // Only the selected row gets a 10dp full-height bar in the state color on its
                // start edge. It is declared after the text, so it draws on top of it.
                if (isSelected) {
                    Box(
                        modifier = Modifier.align(Alignment.CenterStart).fillMaxHeight()
                            .width(10.dp).background(ThemeColors.colorState)
                    )
                }
            }
        }
    }

}

/*
 * Draws one row of the combo-group sidebar inside a lazy list. Each row is a fixed-height box with
 * a checked or unchecked icon, the group name and, on the selected row, a left indicator bar.
 * Clicking the row calls onSelect with its index through a remembered
 * ComboGroupSidebarSelectAction. The selected row is white and square; the other rows use the
 * unselected background and round the corner that faces the selected row.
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
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication
import app.icons.ComboSelectIcon
import app.icons.ComboUnselectIcon
import app.icons.IconScope

/**
 * Holds the whole group list and the selected index so each row can compare itself with its
 * neighbours; invoke runs once per lazy item.
 */
internal class ComboGroupSidebarItemContent(
    private val items: List<DishComboModel>,
    private val selectedIndex: Int,
    private val viewModel: PlaceOrderViewModel,
    private val onSelect: (Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws.
        val group = items[index]
        val isSelected = index == selectedIndex
        // Neighbours of the selected group get a rounded corner facing it
        val shape = RoundedCornerShape(
            topStart = 0.dp,
            topEnd = if (selectedIndex + 1 == index) 20.dp else 0.dp,
            bottomEnd = if (selectedIndex - 1 == index) 20.dp else 0.dp,
            bottomStart = 0.dp
        )
        // The icon depends only on what comboState().isChecked reports for this group, not on
        // which row is selected.
        val fullySelected = viewModel.comboState().isChecked(group)
        // Keyed on onSelect and index, so recompositions reuse the same action object until either
        // one changes.
        val selectAction = remember(onSelect, index) { ComboGroupSidebarSelectAction(onSelect, index) }
        // With selectedIndex 3, row 4 gets a rounded top end and row 2 a rounded bottom end, while
        // row 3 ignores shape and stays rectangular.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(168.dp)
                .background(
                    color = if (isSelected) Color.White else ThemeColors.colorR,
                    shape = if (isSelected) RectangleShape else shape
                )
                .clickableNoIndication(onClick = selectAction),
            contentAlignment = Alignment.CenterStart
        ) {
            val icon = if (fullySelected) IconScope.ComboSelectIcon else IconScope.ComboUnselectIcon
            Image(
                painter = rememberVectorPainter(icon),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 20.dp)
                    .size(24.dp)
            )
            // The text starts at 54dp, past the icon's 20dp inset and 24dp width, which leaves a
            // 10dp gap; long names are cut to two lines with an ellipsis.
            Text(
                text = group.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 54.dp, end = 20.dp),
                style = AppTypography.body.copy(color = ThemeColors.colorC),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // Declared last in the box, so the 10dp bar is drawn over the row's left edge and
            // stays clear of the icon at 20dp.
            if (isSelected) {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .fillMaxHeight()
                        .width(10.dp)
                        .background(ThemeColors.colorState)
                )
            }
        }
    }
}

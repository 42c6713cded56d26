/*
 * Draws one row of the combo-group sidebar inside a lazy list. Each row is a tappable 168dp strip
 * with a check icon and the group name, and it is highlighted when its index equals selectedIndex.
 * The icon's state comes from the view model's combo cart on every composition, so it changes as
 * items are added. Tapping only reports the row index through onSelect, so the caller must own
 * selectedIndex and pass the updated value back in.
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
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import extensions.isSelectionCountValid
import app.icons.IconScope
import ui.clickeffect.clickWithEffect

@Composable
private fun ComboGroupSidebarItem(
    scope: LazyItemScope,
    i: Int,
    items: List<DishComboModel>,
    selectedIndex: Int,
    viewModel: PlaceOrderViewModel,
    onSelect: (Int) -> Unit,
) {
    val model = items[i]
    val selected = i == selectedIndex
    // Only the neighbours of the selected row get a rounded corner. For example, if selectedIndex
    // is 3, row 4 gets a 20dp topEnd corner and row 2 gets a 20dp bottomEnd corner. All other rows
    // stay square. The selected row itself ignores this shape and draws a white rectangle.
    val shape = RoundedCornerShape(
        topStart = 0.dp,
        topEnd = if (selectedIndex + 1 == i) 20.dp else 0.dp,
        bottomEnd = if (selectedIndex - 1 == i) 20.dp else 0.dp,
        bottomStart = 0.dp,
    )
    // The row counts as checked when the cart's selected count for this group's id passes the
    // group's own selection-count rule. The icon and the toggle state therefore both follow the
    // cart contents.
    val isChecked = model.isSelectionCountValid(viewModel.comboCart().selectedCount(model.id))
    val modifier = Modifier.fillMaxWidth().height(168.dp)
        .background(
            if (selected) Color.White else ThemeColors.colorR,
            if (selected) RectangleShape else shape,
        ).clickWithEffect { onSelect(i) }
    // The icon sits 20dp from the start and is 24dp wide, so it ends at 44dp. The text starts at
    // 54dp, which leaves a 10dp gap so that text running to two lines never overlaps the icon.
    Box(modifier, contentAlignment = Alignment.CenterStart) {
        Image(
            rememberVectorPainter(
                if (isChecked) IconScope.ComboSelectIcon else IconScope.ComboUnselectIcon
            ),
            null,
            Modifier.padding(start = 20.dp).size(24.dp)
        )
        Text(
            text = model.name, modifier = Modifier.fillMaxWidth().padding(start = 54.dp, end = 20.dp),
            overflow = TextOverflow.Ellipsis, maxLines = 2,
            style = AppTypography.body.copy(color = ThemeColors.colorE),
        )
        // The selected row also gets a full-height 10dp bar in the state colour along its leading
        // edge, drawn over the background.
        if (selected) {
            Box(
                Modifier.align(Alignment.CenterStart).fillMaxHeight().width(10.dp)
                    .background(ThemeColors.colorState)
            )
        }
    }
}

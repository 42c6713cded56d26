/*
 * Renders a quantity stepper for a dish: a subtract icon, the current count and an add icon in a
 * row. Both icons only report taps through onOperate with DishesOperate.Sub or DishesOperate.Add.
 * The count is never changed here, so the caller must update it and recompose.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickWithEffect
import app.icons.DimmedMenuAddIcon
import app.icons.DimmedMenuSubIcon
import app.icons.IconScope
import app.icons.MenuAddIcon
import app.icons.MenuSubIcon

@Composable
fun DishesAdder (
    count: Int,
    size: Int = 60,
    addBlocked: Boolean = false,
    canRemoveLast: Boolean = true,
    canDecrease: Boolean = true,
    canIncrease: Boolean = true,
    /* When true, both buttons stay clickable even while inactive, but for add at 99 or blocked */
    enabled: Boolean = true,
    onOperate: (DishesOperate) -> Unit = {},
) {
    // Above one, the subtract icon is active whenever canDecrease holds. At one it also needs
    // canRemoveLast, and at zero or below it is always inactive. For example, count 1 with
    // canRemoveLast false gives false, while count 3 gives canDecrease.
    val subVisible: Boolean = if (count <= 1) canDecrease && canRemoveLast && count == 1 else canDecrease
    // Caps the count at 99: at 98 add is still active, but at 99 the add icon turns inactive.
    val addEnabled = canIncrease && !addBlocked && count < 99
    val subEnabled = enabled || subVisible

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The click lambda is remembered per onOperate, so recomposition reuses it until a new
        // callback is passed.
        Image(
            painter = rememberVectorPainter(image = if (subVisible) IconScope.MenuSubIcon else IconScope.DimmedMenuSubIcon),
            contentDescription = null,
            modifier = Modifier
                .size(size.dp)
                .clickWithEffect(
                    enabled = subEnabled,
                    pressedColor = ThemeColors.colorR,
                    onClick = remember(onOperate) { { onOperate(DishesOperate.Sub) } }
                )
        )
        Text(
            text = count.toString(),
            modifier = Modifier
                .padding(horizontal = 16.dp),
            style = AppTypography.body.copy(color = ThemeColors.colorC)
        )
        // Clickability uses the same enabled override as subtract, so an add icon dimmed by
        // canIncrease can still send Add while enabled is true; at 99 or blocked it never does.
        Image(
            painter = rememberVectorPainter(image = if (addEnabled) IconScope.MenuAddIcon else IconScope.DimmedMenuAddIcon),
            contentDescription = null,
            modifier = Modifier
                .size(size.dp)
                .clickWithEffect(
                    enabled = (enabled || addEnabled) && !addBlocked && count < 99,
                    pressedColor = ThemeColors.colorR,
                    onClick = remember(onOperate) { { onOperate(DishesOperate.Add) } }
                )
        )
    }
}

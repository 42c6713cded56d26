/*
 * Draws a pizza as four quarter icons in a two by two grid, and wraps that drawing in a tappable
 * button that can be highlighted. Each quarter icon switches between a selected and an unselected
 * drawable. PizzaPortionButton passes its list to the list-based PizzaPortionView, and on tap it
 * reports that same list back through onSelect. The single-portion overload converts its value
 * with toBasePortions and then delegates to the list version. Nothing here holds state: selection
 * and colors come entirely from the caller's parameters.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.data.order.model.toBasePortions
import com.fensaren.phone_order.R
import app.theme.AppShapes
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication

/**
 * When selected, the 80 by 40 dp button is filled with the theme state color and the icon tint
 * switches to white so the icon stays visible on that fill. When unselected, it uses the shade
 * color on a transparent background.
 */
@Composable
fun PizzaPortionButton(
    selected: Boolean,
    selectPortions: List<PizzaPortion>,
    onSelect: (List<PizzaPortion>) -> Unit
) {
    Box(
        modifier = Modifier
            .size(80.dp, 40.dp)
            .clip(AppShapes.button)
            .background(if (selected) ThemeColors.colorState else Color.Transparent)
            .clickableNoIndication {
                // The tap hands back the same list this button was built with, not a toggled one,
                // so the caller alone decides how the selection changes.
                onSelect(selectPortions)
            },
        contentAlignment = Alignment.Center
    ) {
        // A size of 14 gives a 28 dp grid, which fits inside the 40 dp button height.
        PizzaPortionView(
            selectPortions = selectPortions,
            color = if (selected) Color.White else ThemeColors.colorShadeC,
            size = 14
        )
    }
}


/**
 * This overload takes a single portion value, converts it via toBasePortions, and draws with the
 * list version, so both overloads share one rendering path.
 */
@Composable
fun PizzaPortionView(
    selectPortion: PizzaPortion,
    color: Color = ThemeColors.colorShadeC,
    size: Int = 14
) {
    PizzaPortionView(selectPortion.toBasePortions(), color, size)
}

@Composable
fun PizzaPortionView(
    selectPortions: List<PizzaPortion>,
    color: Color = ThemeColors.colorShadeC,
    size: Int = 14
) {
    // A quadrant is selected when the whole pizza, its half or the quadrant itself is selected
    val isTopLeftSelected =
        selectPortions.contains(PizzaPortion.WHOLE) || selectPortions.contains(PizzaPortion.LEFT) || selectPortions.contains(
            PizzaPortion.TOP_LEFT
        )
    // The right-side quadrants test RIGHT instead of LEFT. For example, a list holding only RIGHT
    // selects the top right and bottom right quadrants and leaves both left quadrants unselected.
    val isTopRightSelected =
        selectPortions.contains(PizzaPortion.WHOLE) || selectPortions.contains(PizzaPortion.RIGHT) || selectPortions.contains(
            PizzaPortion.TOP_RIGHT
        )
    val isBottomLeftSelected =
        selectPortions.contains(PizzaPortion.WHOLE) || selectPortions.contains(PizzaPortion.LEFT) || selectPortions.contains(
            PizzaPortion.BOTTOM_LEFT
        )
    val isBottomRightSelected =
        selectPortions.contains(PizzaPortion.WHOLE) || selectPortions.contains(PizzaPortion.RIGHT) || selectPortions.contains(
            PizzaPortion.BOTTOM_RIGHT
        )

    // The box is twice the icon size, so the four size-by-size icons pinned to its corners tile it
    // exactly. With size 14, each quarter is 14 dp inside a 28 dp square.
    Box(
        modifier = Modifier
            .size((size * 2).dp),
        contentAlignment = Alignment.Center
    ) {
        // FillBounds stretches each drawable to fill its square slot. The tint gives the selected
        // and unselected drawables the same color, so only the drawable's shape shows whether a
        // quarter is selected.
        Image(
            painter = painterResource(
                id = if (isTopLeftSelected) R.drawable.ic_portion_top_left_select else R.drawable.ic_portion_top_left_unselect
            ),
            contentDescription = "Top Left",
            modifier = Modifier
                .size(size.dp)
                .align(Alignment.TopStart),
            contentScale = ContentScale.FillBounds,
            colorFilter = ColorFilter.tint(color = color)
        )
        Image(
            painter = painterResource(
                id = if (isTopRightSelected) R.drawable.ic_portion_top_right_select else R.drawable.ic_portion_top_right_unselect
            ),
            contentDescription = "Top Right",
            modifier = Modifier
                .size(size.dp)
                .align(Alignment.TopEnd),
            contentScale = ContentScale.FillBounds,
            colorFilter = ColorFilter.tint(color = color)
        )
        Image(
            painter = painterResource(
                id = if (isBottomLeftSelected) R.drawable.ic_portion_bottom_left_select else R.drawable.ic_portion_bottom_left_unselect
            ),
            contentDescription = "Bottom Left",
            modifier = Modifier
                .size(size.dp)
                .align(Alignment.BottomStart),
            contentScale = ContentScale.FillBounds,
            colorFilter = ColorFilter.tint(color = color)
        )
        Image(
            painter = painterResource(
                id = if (isBottomRightSelected) R.drawable.ic_portion_bottom_right_select else R.drawable.ic_portion_bottom_right_unselect
            ),
            contentDescription = "Bottom Right",
            modifier = Modifier
                .size(size.dp)
                .align(Alignment.BottomEnd),
            contentScale = ContentScale.FillBounds,
            colorFilter = ColorFilter.tint(color = color)
        )
    }
}

/*
 * Renders one auto-print condition as a title above toggleable receipt options, laid out as one
 * row or a two-column grid. Each option keeps its own checked state for drawing and reports every
 * tap through a callback that writes is_open on the matching receipt.
 */
package com.fensaren.phone_printer.bluetooth_printer.ui.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.theme.AppTypography
import app.theme.ThemeColors

import com.fensaren.data.printer.print.bluetooth.model.AutoPrintCondition
import com.fensaren.data.printer.print.bluetooth.model.getTypeName
import com.fensaren.phone_printer.R
import ui.clickeffect.clickableNoIndication

@Composable
internal fun AutoPrintListItemView(condition: AutoPrintCondition) {
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp, vertical = 24.dp)) {
        Text(text = condition.getTypeName(), style = AppTypography.body.copy(color = ThemeColors.colorC))
        // Up to two receipts share one row with weight 1f each, so two split the width in half and
        // one takes it all. Three or more use the grid, e.g. five receipts give three rows of two.
        if (condition.print_receipts.size <= 2) {
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                condition.print_receipts.forEach {
                    AutoPrintOptionItemView(modifier = Modifier.weight(1f),
                        label = it.getTypeName(),
                        checked = it.is_open) { open ->
                        it.is_open = open
                    }
                }
            }
        } else {
            // The grid is capped at 300dp tall, so longer lists scroll inside it instead of
            // growing the block.
            LazyVerticalGrid(modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 300.dp)
                .padding(top = 16.dp),
                columns = GridCells.Fixed(2),
                verticalArrangement = Arrangement.spacedBy(14.dp)) {
                items(items = condition.print_receipts) {
                    // Grid cells already size each option, so no weight is passed here.
                    AutoPrintOptionItemView(modifier = Modifier,
                        label = it.getTypeName(),
                        checked = it.is_open) { open ->
                        it.is_open = open
                    }
                }
            }
        }
    }
}

/**
 * The checked argument only seeds the local state; afterwards taps change the local state
 * directly.
 */
@Composable
private fun AutoPrintOptionItemView(
    modifier: Modifier,
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // A local copy lets the row redraw at once on a tap; the effect below re-seeds it from checked
    // whenever a different onCheckedChange instance arrives.
    var isChecked by remember { mutableStateOf(checked) }
    // Re-sync the local state with the checked value passed in
    LaunchedEffect(key1 = onCheckedChange, block = {
        isChecked = checked
    })
    Row(modifier = modifier.clickableNoIndication {
        isChecked = !isChecked
        // Flipping first means the callback gets the new value, e.g. tapping an unchecked option
        // sends true.
        onCheckedChange.invoke(isChecked)
    }, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Icon and label colour both follow isChecked: selected shows ic_printer_selected with
        // colorC, unselected ic_printer_unselected with colorF.
        Image(painter = painterResource(id = if (isChecked) R.drawable.ic_printer_selected else R.drawable.ic_printer_unselected), contentDescription = null, modifier = Modifier.size(24.dp))
        Text(label, style = AppTypography.label.copy(color = if (isChecked) ThemeColors.colorC else ThemeColors.colorF))
    }
}

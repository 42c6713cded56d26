/*
 * Renders one dropdown row by index for a lazy list, drawing a divider above every row except the
 * first and marking the row whose index equals selectedIndex.
 */
package com.fensaren.phone_table.table.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors
import com.fensaren.phone_table.table.model.FilterBarItemModel

class FilterBarDropdownItemContent(
    private val items: List<FilterBarItemModel>,
    private val selectedIndex: Int,
    private val onSelected: (Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val dataModel = items[i]
        if (i != 0) {
            Divider(color = ThemeColors.colorR, thickness = 1.dp)
        }
        // The click lambda is remembered per onSelected and index, so it reports this row's index
        // without being rebuilt on each recomposition.
        FilterDropDownViewListItem(
            dataModel.name,
            i == selectedIndex,
            remember(onSelected, i) { { onSelected.invoke(i) } }
        )
    }
}

/*
 * Draws one row of a category column. The row whose id matches the first visible category becomes
 * the selected one and is painted white with a side bar. Every other row gets the theme color and
 * rounds the corner facing the selected row. The selected index is a MutableState shared by all
 * rows and written during composition. A tap reports the row's category id through selectCategory.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.data.dish.model.DishesCategory
import app.theme.AppTypography
import app.theme.ThemeColors
import ext.orFalse
import ui.clickeffect.clickWithEffect
import ui.clickeffect.rememberUrlPainter

/**
 * One instance serves a whole list; invoke is called per index, which must stay within the bounds
 * of items.
 */
class CategoryItemContent(
    private val items: List<DishesCategory>,
    private val currentFirstVisibleCategoryId: String,
    private val currentSelectedIndex: MutableState<Int>,
    private val selectCategory: (String) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        val isFirstVisibleCategory = currentFirstVisibleCategoryId == category.id

        // This write happens during composition. A matching row overwrites the shared index; when
        // no row matches, it keeps its last value, and neighbouring rows read whichever value is
        // current.
        if (isFirstVisibleCategory) {
            currentSelectedIndex.value = index
        }

        // With a selected index of 3, row 2 is the previous row and gets its bottom-end corner
        // rounded, and row 4 is the next row and gets its top-end corner rounded; the corners go
        // top-start, top-end, bottom-end, bottom-start.
        val isPreSelectIndex = currentSelectedIndex.value - 1 == index
        val isNextSelectIndex = currentSelectedIndex.value + 1 == index

        // Round the corners that face the selected category
        val categoryItemShape = RoundedCornerShape(
            CornerSize(0.dp),
            CornerSize(if (isNextSelectIndex) 20.dp else 0.dp),
            CornerSize(if (isPreSelectIndex) 20.dp else 0.dp),
            CornerSize(0.dp),
        )

        // Rows have a fixed height of 168dp. Unselected rows draw a white layer before clipping,
        // so the rounded corner of the coloured shape shows white and blends into the square,
        // unclipped, white selected row. Each composition builds a new click handler for this
        // category.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(168.dp)
                .then(
                    if (!isFirstVisibleCategory) Modifier
                        .background(Color.White)
                        .clip(categoryItemShape)
                    else Modifier
                )
                .background(
                    color = if (isFirstVisibleCategory) Color.White else ThemeColors.colorR,
                    shape = if (isFirstVisibleCategory) RectangleShape else categoryItemShape,
                )
                .clickWithEffect(
                    onClick = CategoryClickHandler(selectCategory, category)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val img = category.img
                // The picture and its 10dp gap appear only when this check on the image value
                // passes; otherwise the name is centred alone.
                if (img?.isNotBlank().orFalse()) {
                    Image(
                        painter = rememberUrlPainter(category.img),
                        contentDescription = null,
                        modifier = Modifier.size(70.dp),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                }

                // Long names are cut to two lines with an ellipsis.
                Text(
                    text = category.name,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTypography.label
                        .copy(color = ThemeColors.colorC)
                )
            }

            // A full-height 10dp bar sits at the start edge, set by the box's TopStart alignment,
            // and marks the selected row.
            if (isFirstVisibleCategory) {
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(10.dp)
                        .background(ThemeColors.colorState)
                )
            }
        }
    }
}

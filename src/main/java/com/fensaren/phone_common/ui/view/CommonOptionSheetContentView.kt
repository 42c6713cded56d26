/*
 * Lays out a sheet with the caller's options stacked above a fixed cancel row. The column's colorZ
 * background shows through the 1dp gaps between children as divider lines. A wider 7dp band of the
 * same colour separates the options from cancel. Tapping cancel only runs cancelOnClick, so
 * closing the sheet is left to the caller.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_common.R
import ui.clickeffect.clickableNoIndication

@Composable
fun CommonOptionSheetContentView(
    cancelOnClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The spacing applies between every element that content emits, not only between content and
    // the cancel row.
    Column(
        modifier = Modifier.fillMaxWidth().background(ThemeColors.colorZ),
        verticalArrangement = Arrangement.spacedBy(1.dp),
        horizontalAlignment = Alignment.Start
    ) {
        content()
        // The top padding comes before the white background, so that 7dp strip stays colorZ. The
        // vertical padding comes after it, so the white row grows 16dp on each side of the text.
        Text(
            modifier = Modifier
                .padding(top = 7.dp)
                .fillMaxWidth()
                .background(Color.White)
                .padding(vertical = 16.dp)
                .clickableNoIndication {
                    cancelOnClick.invoke()
                },
            text = stringResource(R.string.common_cancel),
            style = AppTypography.body.copy(
                color = ThemeColors.colorD,
            ),
            textAlign = TextAlign.Center,
        )
    }
}

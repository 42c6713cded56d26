/*
 * Exposes the split order bottom bar as a stored composable lambda.
 */
package app.splitorder

import androidx.compose.runtime.Composable
import splitorder.ui.SplitOrderBottomBar

object SplitOrderComposables {
    val bottomBar: @Composable () -> Unit = { SplitOrderBottomBar() }
}

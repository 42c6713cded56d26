/*
 * Holds shared rounded-corner shapes by radius; button and card are separate 16dp values, so
 * either can change alone.
 */
package app.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** Corner shapes of the kiosk screens. */
object AppShapes {
    val small = RoundedCornerShape(8.dp)
    val medium = RoundedCornerShape(12.dp)
    val large = RoundedCornerShape(24.dp)
    val button = RoundedCornerShape(16.dp)
    val card = RoundedCornerShape(16.dp)
}

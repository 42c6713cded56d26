package app.checkout.tip

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.theme.ThemeColors

// This part of the file holds the custom tip dialog, the number keypad used to
// enter a tip, and the helpers that read and write a tip kept in a mutable state.
// Used here, declared elsewhere:
//   fun CustomTipKeyboardKey(modifier: Modifier, scale: Float, label: String, backgroundColor: Color = ..., contentColor: Color = ..., onClick: () -> Unit)
//   fun CustomTipDialogContent(onDismiss: () -> Unit, onConfirm: (Long) -> Unit, tip: MutableState<Long>)

@Composable
fun CustomTipDialog(
    onDismiss:   () -> Unit,
    onConfirm:   (Long) -> Unit,
) {
    // This starts at 0 each time the dialog enters composition. The content gets the same state
    // object and keeps the entered tip in it.
    val cents = remember { mutableStateOf(0L) }

    // usePlatformDefaultWidth = false removes the platform's default dialog width, so the box
    // below can fill the whole window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        BoxWithConstraints(
            modifier         = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) { CustomTipDialogContent(onDismiss, onConfirm, cents) }
    }
}

fun MutableState<Long>.read(): Long = value
fun MutableState<Long>.write(v: Long) { value = v }

@Composable
fun CustomTipKeyboard(
    scale:      Float,
    onDigit:    (Long) -> Unit,
    onBackspace:() -> Unit,
    onConfirm:  () -> Unit,
) {
    // Digits run 1-2-3 from the top, as on a phone keypad. 0 sits in the bottom row instead.
    val rows = listOf(
        listOf("1", "2", "3"),
        listOf("4", "5", "6"),
        listOf("7", "8", "9"),
    )
    rows.forEach { row ->
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy((20 * scale).dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each label is parsed with toLong(), so every label in rows must stay a plain digit
            // string, or a tap throws NumberFormatException. weight(1f) gives the three keys equal
            // widths.
            row.forEach { label ->
                CustomTipKeyboardKey(
                    modifier         = Modifier.weight(1f),
                    scale            = scale,
                    label            = label,
                ) { onDigit(label.toLong()) }
            }
        }
        // This runs after every digit row, including the last, so the bottom row gets the same
        // gap. At scale 1.5 the gap is 24dp.
        Spacer(Modifier.height((16 * scale).dp))
    }
    // Bottom row: back / 0 / confirm
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy((20 * scale).dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Back
        CustomTipKeyboardKey(
            modifier        = Modifier.weight(1f),
            scale           = scale,
            label           = "⌫",
            backgroundColor = Color(0xFFFF7700),
            contentColor    = Color.White,
        ) { onBackspace() }
        // 0
        CustomTipKeyboardKey(
            modifier        = Modifier.weight(1f),
            scale           = scale,
            label           = "0",
        ) { onDigit(0L) }
        // Confirm ✓
        CustomTipKeyboardKey(
            modifier        = Modifier.weight(1f),
            scale           = scale,
            label           = "✓",
            backgroundColor = ThemeColors.colorState,
            contentColor    = Color.White,
        ) { onConfirm() }
    }
}

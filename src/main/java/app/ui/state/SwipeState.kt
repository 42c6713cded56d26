/*
 * Holds a swipe control's offset along with its checked and dragging flags. All offset changes go
 * through one MutatorMutex, so a drag at UserInput priority cancels an animateTo running at
 * default priority.
 */
package app.ui.state

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.runtime.mutableStateOf

class SwipeState(checked: Boolean) {
    private val offset = Animatable(0f)
    private val mutatorMutex = MutatorMutex()
    /**
     * checked and dragging are Compose state, so anything reading checkedVal or isDragging sees
     * the changes made by the update methods.
     */
    private val checked = mutableStateOf(checked)
    private val dragging = mutableStateOf(false)

    suspend fun animateTo(target: Float) {
        mutatorMutex.mutate { offset.animateTo(target) }
    }

    suspend fun dragBy(delta: Float) {
        mutatorMutex.mutate(MutatePriority.UserInput) { offset.snapTo(offset.value + delta) }
    }

    val offsetVal: Float get() = offset.value
    val checkedVal: Boolean get() = checked.value
    val isDragging: Boolean get() = dragging.value
    fun updateChecked(value: Boolean) { checked.value = value }
    fun updateDragging(value: Boolean) { dragging.value = value }
}

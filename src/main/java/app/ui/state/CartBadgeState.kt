/*
 * Holds one shared integer count as Compose state, plus a nullable flow starting empty.
 */
package app.ui.state

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.flow.MutableStateFlow

/** 跨页面共享的计数状态 **/
object CartBadgeState {
    val flow = MutableStateFlow<Any?>(null)
    private val count = mutableStateOf(0)

    fun setCount(value: Int) {
        count.value = value
    }
}

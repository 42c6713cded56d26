/*
 * Observable Compose state for a paged scroll layout, so reads in composition or effects recompose
 * on change. ScrollToPageEffect reads pageCount and the two offsets through the plain getters
 * below. selectedPage starts at -1 and pageCount at 1.
 */
package app.scroll

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect

class ScrollLayoutState {
    val selectedPage = mutableStateOf(-1)
    val pageLabel = mutableStateOf("")
    val pageText = mutableStateOf("")
    val pageInput = mutableStateOf("1")
    var pageList = mutableStateListOf<Any>()
    var itemList = mutableStateListOf<Any>()
    val isLoading = mutableStateOf(false)
    @JvmField
    val pageCount = mutableStateOf(1)
    val boundsA = mutableStateOf(Rect(0f, 0f, 0f, 0f))
    val boundsB = mutableStateOf(Rect(0f, 0f, 0f, 0f))
    val boundsC = mutableStateOf(Rect(0f, 0f, 0f, 0f))
    @JvmField
    val startOffset = mutableStateOf(0f)
    val boundsD = mutableStateOf(Rect(0f, 0f, 0f, 0f))
    @JvmField
    val endOffset = mutableStateOf(0f)
    val boundsE = mutableStateOf(Rect(0f, 0f, 0f, 0f))
    val boundsF = mutableStateOf(Rect(0f, 0f, 0f, 0f))
    val boundsG = mutableStateOf(Rect(0f, 0f, 0f, 0f))

    fun getPageCount(): Int = pageCount.value

    fun getEndOffset(): Float = endOffset.value

    fun getStartOffset(): Float = startOffset.value
}

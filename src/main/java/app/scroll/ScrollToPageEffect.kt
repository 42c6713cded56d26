/*
 * Scrolls to the stored start offset when exactly two pages exist, otherwise to the end offset.
 */
package app.scroll

import androidx.compose.foundation.ScrollState

class ScrollToPageEffect(
    private val pageState: ScrollLayoutState, private val scrollState: ScrollState
) {

    suspend fun scroll() {
        if (pageState.getPageCount() == 2) {
            // toInt truncates the pixel offset, e.g. 120.7f scrolls to 120.
            scrollState.scrollTo(pageState.getStartOffset().toInt())
        } else {
            scrollState.scrollTo(pageState.getEndOffset().toInt())
        }
    }
}

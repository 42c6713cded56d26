/*
 * Waits 200 milliseconds, then asks the wrapped requester to bring its content into view.
 */
package app.payment.terminal

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

class BringIntoViewEffect(
  private val requester: BringIntoViewRequester,
) {
  suspend fun bringIntoView() {
    delay(200L)
    requester.bringIntoView()
  }
}

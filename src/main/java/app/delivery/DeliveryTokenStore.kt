/*
 * Keeps the last token status for each platform and publishes every change as a DeliveryToken on a
 * state flow, which starts at the default platform marked invalid.
 */
package app.delivery

import com.fensaren.data.delivery.common.constant.Platform
import kotlinx.coroutines.flow.MutableStateFlow

object DeliveryTokenStore {
    private val platformTokens = LinkedHashMap<Platform, String>()
    val tokenState = MutableStateFlow(DeliveryToken(Platform.default, "invalid"))

    fun setStatus(platform: Platform, tokenStatus: String) {
        // Repeating an unchanged status writes nothing and emits nothing.
        if (platformTokens[platform] != tokenStatus) {
            platformTokens[platform] = tokenStatus
            tokenState.value = DeliveryToken(platform, tokenStatus)
        }
    }

    fun resetStatus(platform: Platform) {
        setStatus(platform, "invalid")
    }
}

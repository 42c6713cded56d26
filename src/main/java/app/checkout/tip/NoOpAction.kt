/*
 * Zero-argument function object whose invoke does nothing, for places that require a callback.
 */
package app.checkout.tip

import kotlin.jvm.internal.Lambda

object NoOpAction : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
    }
}

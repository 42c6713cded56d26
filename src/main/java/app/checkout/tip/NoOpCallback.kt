/*
 * Zero-argument callback whose invoke has no effect, used where some action must be supplied.
 */
package app.checkout.tip

import kotlin.jvm.internal.Lambda

object NoOpCallback : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
    }
}

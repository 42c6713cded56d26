/*
 * A shared no-op callback for any parameter that needs a () -> Unit.
 */
package app.checkout.tip

object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}

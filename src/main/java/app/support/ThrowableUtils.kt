package app.support

import java.util.concurrent.CancellationException

/**
 * Walk to the innermost non-[CancellationException] cause of a throwable.
 * Returns the throwable itself when the chain ends in null or a cancellation is its own cause.
 */
fun Throwable.unwrapCancellation(): Throwable {
    var current: Throwable? = this
    while (current is CancellationException) {
        val next = current.cause
        // A cause that is itself would loop forever, so the original throwable is returned.
        if (next == null || current == next) return this
        current = next
    }
    return current ?: this
}

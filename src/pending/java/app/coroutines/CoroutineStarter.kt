/*
 * Starts suspend blocks in the calling thread instead of dispatching them. A suspend function is
 * invoked as a plain function whose last argument is the continuation, and a return of
 * COROUTINE_SUSPENDED means the block will finish later on its own. The first two functions resume
 * a continuation taken from d_2.a with the result or the exception, unless the block suspended.
 * The other two pass the block's outcome to coroutine.p0 and turn the returned state into
 * COROUTINE_SUSPENDED, a thrown exception or a value.
 */
package app.coroutines

import ec.c1
import ec.u_2
import hc.h0_2
import hc.z_2
import j9.d_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.TimeoutCancellationException

//Define starters to start coroutine
object CoroutineStarter {
    /**
     * Starts the coroutine in the current thread and resumes [coroutine] with its result unless it suspends.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    public fun startCoroutineUndispatched(
        function: suspend () -> Any?,
        coroutine: Continuation<Any?>
    ) {
        // The block receives root rather than coroutine, so the resumes below and any later
        // completion after a suspension both go to root.
        val root = d_2.a(coroutine)
        val result = try {
            val context = coroutine.context
            // The value from h0_2.c is handed back to h0_2.a in the finally block, so that pair
            // runs even when the block throws.
            h0_2.c(context, null).let { oldValue ->
                try {
                    (function as Function1<Continuation<Any?>, Any?>).invoke(root)
                } finally {
                    h0_2.a(context, oldValue)
                }
            }
        } catch (e: Throwable) {
            // Returns right after resuming with the exception, so root is never resumed a second
            // time below.
            root.resumeWithException(e)
            return
        }

        if (result !== COROUTINE_SUSPENDED) {
            root.resume(result)
        }
    }

    /**
     * Like [startCoroutineUndispatched], invoking [function] with [receiver].
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    public fun <T> startCoroutineUndispatchedWithReceiver(
        function: suspend (T) -> Any?,
        receiver: T,
        coroutine: Continuation<Any?>
    ) {
        // Same steps as startCoroutineUndispatched, with the receiver passed before the
        // continuation.
        val current = d_2.a(coroutine)
        val result = try {
            val context = coroutine.context
            h0_2.c(context, null).let { oldValue ->
                try {
                    (function as Function2<T, Continuation<Any?>, Any?>).invoke(receiver, current)
                } finally {
                    h0_2.a(context, oldValue)
                }
            }
        } catch (e: Throwable) {
            current.resumeWithException(e)
            return
        }
        if (result !== COROUTINE_SUSPENDED) {
            current.resume(result)
        }
    }

    /**
     * Runs [block] with [receiver] in the current thread and completes [coroutine] with its result.
     * Returns [COROUTINE_SUSPENDED] if the block suspends or [coroutine] does not complete at once.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    public fun <T, R> runCoroutineAwaiting(
        coroutine: z_2,
        receiver: T,
        block: suspend T.() -> R
    ): Any? {
        // A thrown exception is wrapped in u_2 instead of propagating, so it goes through
        // coroutine.p0 just like a normal result.
        val result =
            try {
                (block as Function2<T, Any?, Any?>).invoke(receiver, coroutine)
            } catch (e: Throwable) {
                u_2(e)
            }
        return if (result === COROUTINE_SUSPENDED) {
            COROUTINE_SUSPENDED
        } else {
            val state = coroutine.p0(result)
            // A c1.b state also gives COROUTINE_SUSPENDED. A u_2 state has its cause rethrown, and
            // any other state is passed through c1.h.
            if (state === c1.b) {
                COROUTINE_SUSPENDED
            } else if (state is u_2) {
                throw state.a
            } else {
                c1.h(state)
            }
        }
    }


    /**
     * Like [runCoroutineAwaiting], but a [TimeoutCancellationException] raised for [coroutine] itself
     * is not rethrown; the block's result is returned instead, unless the block itself failed.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    public fun <T, R> runCoroutineWithTimeout(
        coroutine: z_2, receiver: T,
        block: suspend T.() -> R
    ): Any? {
        val result =
            try {
                (block as Function2<T, Any?, Any?>).invoke(receiver, coroutine)
            } catch (e: Throwable) {
                u_2(e)
            }
        return if (result === COROUTINE_SUSPENDED) {
            COROUTINE_SUSPENDED
        } else {
            val state = coroutine.p0(result)
            if (state === c1.b) {
                COROUTINE_SUSPENDED
            } else if (state is u_2) {
                val cause = state.a
                // Only a timeout raised for this very coroutine is absorbed; a timeout belonging
                // to another coroutine, or any other cause, is rethrown.
                if (cause is TimeoutCancellationException && cause.coroutine === coroutine) {
                    // If the block itself failed, its own exception is thrown in place of the
                    // timeout; otherwise the block's raw result is returned.
                    if (result is u_2) throw result.a
                    result
                } else {
                    throw cause
                }
            } else c1.h(state)
        }
    }

}

/*
 * Calls a function repeatedly, asking the strategy after each call for the arguments of the next
 * attempt.
 */
package app.retry;

import com.google.android.datatransport.runtime.retries.Function;
import com.google.android.datatransport.runtime.retries.RetryStrategy;

import java.io.IOException;

public abstract class Retry {
    public static Object retry(int maxRetries, Object args , Function<Object, Object, IOException> function, RetryStrategy retryStrategy )throws IOException {

        // Any value below 1 means exactly one call with no strategy check.
        if (maxRetries < 1) {
            return function.apply(args);
        } else {
            Object argsReturn;
            do {
                argsReturn = function.apply(args);
                 args = retryStrategy.shouldRetry(args, argsReturn);
            } while (args != null && --maxRetries >= 1);

            return argsReturn;
        }
    }
}

// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinkadmin;

/**
 * Outcome of one exchange with the terminal: isSuccessful tells whether the terminal answered
 * (message says why not, e.g. "TIME OUT"); the answer itself, with its own response code, is
 * response().
 */
public final class ExecutionResult<T> {
    private final boolean successful;
    private final String message;
    private final T response;

    private ExecutionResult(boolean successful, String message, T response) {
        this.successful = successful;
        this.message = message;
        this.response = response;
    }

    public static <T> ExecutionResult<T> success(T response) {
        return new ExecutionResult<>(true, "OK", response);
    }

    public static <T> ExecutionResult<T> failure(String message) {
        return new ExecutionResult<>(false, message, null);
    }

    public boolean isSuccessful() { return successful; }
    public String message() { return message; }
    public T response() { return response; }
}

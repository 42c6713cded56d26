package com.stripe.core.aidlrpcserver

/**
 * An [Exception] reporting an issue with an AIDL request.
 */
class AidlRequestException : Exception {
    constructor(message: String) : super(message)

    /**
     * Keeps the underlying failure as the cause for stack traces.
     */
    constructor(message: String, cause: Throwable) : super(message, cause)
}
